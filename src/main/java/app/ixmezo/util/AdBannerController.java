/*
 * Shows one banner ad, trying Kakao AdFit first and falling back to a Google Mobile Ads banner,
 * with a house promo TextView that stays visible until either network loads. The constructor wires
 * the promo click and starts the AdFit request. A Google request is made only from the AdFit
 * failure callback. A successful AdFit load hides the promo and hides and destroys the Google
 * view. A click on any of the three sets MainActivity2.skipPasswordLock so the password check is
 * skipped when returning. pauseAds, resumeAds and destroyAds forward lifecycle calls to both
 * banners.
 */
package app.ixmezo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;

// 광고 배너를 관리하는 클래스
public class AdBannerController {

    /**
     * The Google banner is used only as the fallback, and it is hidden and destroyed once AdFit
     * loads.
     */
    private AdView adView;
    private BannerAdView bannerAdView;
    private TextView promoView;
    private Context context;

    public AdBannerController(Context context, BannerAdView bannerAdView, AdView adView, TextView promoView) {
        // 클래스 초기화
        this.context = context;
        this.bannerAdView = bannerAdView;
        this.adView = adView;
        this.promoView = promoView;
        // The promo click is wired before any ad request, so the promo works while ads load or if
        // both networks fail.
        setupPromoLink();
        setupKakaoAd();
    }

    // 구글 광고 생성 및 삽입 메소드
    private void setupGoogleAd() {
        // 구글 광고 초기화
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // 광고뷰 리스너 지정
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) { super.onAdFailedToLoad(errorCode); }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Hiding the promo leaves only the loaded Google banner visible.
                promoView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                // 비밀번호 체크를 하지 않도록 한다.
                MainActivity2.skipPasswordLock = true;
            }
        });
        // 광고 요청
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // 카카오 애드핏 광고 삽입 메소드
    private void setupKakaoAd() {
        // 카카오 애드핏 설정
        bannerAdView.setClientId("YOUR_ADFIT_CLIENT_ID");
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int i) {
                // Each AdFit failure re-runs the whole Google setup, but only while the Google
                // view is visible. Once an AdFit load has hidden it, later AdFit failures do not
                // restart Google.
                if(adView.getVisibility()== View.VISIBLE){
                    setupGoogleAd();
                }
            }
            @Override
            public void onAdClicked() {
                // 비밀번호 체크를 하지 않도록 한다.
                MainActivity2.skipPasswordLock = true;
            }
            @Override
            public void onAdLoaded() {
                promoView.setVisibility(View.GONE);
                // 다른 광고 뷰 제거
                if (adView != null) {
                    // Setting GONE before destroy also stops any later AdFit failure from falling
                    // back to Google.
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                }
            }
        });
        bannerAdView.loadAd();
    }

    // 자체 홍보 뷰 설정: 클릭하면 스토어의 앱 페이지로 이동한다.
    private void setupPromoLink() {
        promoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 비밀번호 체크를 하지 않도록 한다.
                MainActivity2.skipPasswordLock = true;

                Uri uri = Uri.parse("market://details?id=" + "com.example.otherapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        promoView.setBackgroundResource(R.drawable.ad_diary);
    }

    // 광고뷰 제거하는 메소드
    public void destroyAds() {
        // Each lifecycle method forwards to both banners and skips a null one.
        if (bannerAdView != null) bannerAdView.destroy();
        if (adView != null) adView.destroy();
    }

    // 광고뷰 중지하는 메소드
    public void pauseAds() {
        if (bannerAdView != null) bannerAdView.pause();
        if (adView != null) adView.pause();
    }

    // 광고뷰 재개하는 메소드
    public void resumeAds() {
        if (bannerAdView != null) bannerAdView.resume();
        if (adView != null) adView.resume();
    }
}
