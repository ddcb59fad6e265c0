/*
 * Four-digit PIN screen whose behavior is chosen by the PASSWORD_FLAG extra. Each digit tap
 * appends to enteredPassword, and updateIcons fills one indicator per digit. The fourth digit
 * calls checkPassword, which either runs a two-entry setup that saves the PIN, or compares the
 * entry with the stored PIN and then opens MainActivity or just closes. Backspace and clear
 * shorten enteredPassword and redraw the four indicators, so its length and the icon states must
 * change together. onCreate binds views before initState and applyTheme, because both use those
 * fields.
 */
package hs.app.ixmezo.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * icon1 to icon4 are the progress indicators for the four digits. The digit, clear and
	 * backspace views form the keypad.
	 */
	private TextView titleTextView, messageTextView, icon1TextView, icon2TextView, icon3TextView,
			icon4TextView, digit1TextView, digit2TextView, digit3TextView, digit4TextView,
			digit5TextView, digit6TextView, digit7TextView, digit8TextView, digit9TextView,
			clearTextView, digit0TextView, backspaceTextView;

	// Flag: 0 sets a new password, 2 unlocks the running app, others unlock and open MainActivity
	private int mode;

	// Data
	private IxmeZoPrefs settings;
	/**
	 * Holds the first entry during setup. An empty string means the first entry has not been taken
	 * yet.
	 */
	private String firstPassword;
	/**
	 * Digits typed so far. Input stops growing at 4 characters.
	 */
	private String enteredPassword;

	/**
	 * Drops the last digit and redraws the indicators for the new length. For example, "123"
	 * becomes "12" with icons 1 and 2 filled. A length of 1 becomes empty, and a length of 5 or
	 * more is left untouched.
	 */
	private void truncateInput() {
		if (enteredPassword.length() < 2) {
			setIcon1Empty();
			setIcon2Empty();
			setIcon3Empty();
			setIcon4Empty();
			enteredPassword = "";
		} else if (enteredPassword.length() < 3) {
			setIcon1Filled();
			setIcon2Empty();
			setIcon3Empty();
			setIcon4Empty();
			enteredPassword = enteredPassword.substring(0, 1);
		} else if (enteredPassword.length() < 4) {
			setIcon1Filled();
			setIcon2Filled();
			setIcon3Empty();
			setIcon4Empty();
			enteredPassword = enteredPassword.substring(0, 2);
		} else if (enteredPassword.length() < 5) {
			setIcon1Filled();
			setIcon2Filled();
			setIcon3Filled();
			setIcon4Empty();
			enteredPassword = enteredPassword.substring(0, 3);
		} else {
			return;
		}
	}

	/**
	 * Tints image views under the content root with the button color and paints the top bar with
	 * the top color. The title uses level 7 and all keypad and message texts use level 6. It needs
	 * settings, so it runs after initState.
	 */
	private void applyTheme() {
        AppUtils.setImageViewsColor((ViewGroup)findViewById(android.R.id.content), settings.getAppColor());
        findViewById(R.id.passwordTopView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 7));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit4TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit5TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit6TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit7TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit8TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit9TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        backspaceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        digit0TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
        clearTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(this, 6));
    }

	// Inner Methods
	private void initState() {
		settings = new IxmeZoPrefs(this);

		mode = getIntent().getIntExtra("PASSWORD_FLAG", 0);
		messageTextView.setText("비밀번호를 입력해주세요.");

		setIcon1Empty();
		setIcon2Empty();
		setIcon3Empty();
		setIcon4Empty();

		enteredPassword = "";
		firstPassword = "";
	}

	/**
	 * Must run before every other setup step, since they all use these fields.
	 */
	private void bindViews() {
		titleTextView = findViewById(R.id.passwordTextView1);
		messageTextView = findViewById(R.id.passwordMessageTextView);
		icon1TextView = findViewById(R.id.passwordIcon1TextView);
		icon2TextView = findViewById(R.id.passwordIcon2TextView);
		icon3TextView = findViewById(R.id.passwordIcon3TextView);
		icon4TextView = findViewById(R.id.passwordIcon4TextView);
		digit1TextView = findViewById(R.id.password1TextView);
		digit2TextView = findViewById(R.id.password2TextView);
		digit3TextView = findViewById(R.id.password3TextView);
		digit4TextView = findViewById(R.id.password4TextView);
		digit5TextView = findViewById(R.id.password5TextView);
		digit6TextView = findViewById(R.id.password6TextView);
		digit7TextView = findViewById(R.id.password7TextView);
		digit8TextView = findViewById(R.id.password8TextView);
		digit9TextView = findViewById(R.id.password9TextView);
		clearTextView = findViewById(R.id.passwordCTextView);
		digit0TextView = findViewById(R.id.password0TextView);
		backspaceTextView = findViewById(R.id.passwordBTextView);
	}

	/**
	 * Each indicator shows shape_tawon_push when empty and ic_panda_small when filled. These eight
	 * helpers only swap that background.
	 */
	private void setIcon1Empty() {
		icon1TextView.setBackgroundResource(R.drawable.shape_tawon_push);
	}

	private void setIcon1Filled() {
		icon1TextView.setBackgroundResource(R.drawable.ic_panda_small);
	}

	private void setIcon2Empty() {
		icon2TextView.setBackgroundResource(R.drawable.shape_tawon_push);
	}

	private void setIcon2Filled() {
		icon2TextView.setBackgroundResource(R.drawable.ic_panda_small);
	}

	private void setIcon3Empty() {
		icon3TextView.setBackgroundResource(R.drawable.shape_tawon_push);
	}

	private void setIcon3Filled() {
		icon3TextView.setBackgroundResource(R.drawable.ic_panda_small);
	}

	private void setIcon4Empty() {
		icon4TextView.setBackgroundResource(R.drawable.shape_tawon_push);
	}

	private void setIcon4Filled() {
		icon4TextView.setBackgroundResource(R.drawable.ic_panda_small);
	}

	/**
	 * All twelve keys share this activity's onClick, which tells them apart by view id.
	 */
	private void setKeypadListeners() {
		digit1TextView.setOnClickListener(this);
		digit2TextView.setOnClickListener(this);
		digit3TextView.setOnClickListener(this);
		digit4TextView.setOnClickListener(this);
		digit5TextView.setOnClickListener(this);
		digit6TextView.setOnClickListener(this);
		digit7TextView.setOnClickListener(this);
		digit8TextView.setOnClickListener(this);
		digit9TextView.setOnClickListener(this);
		clearTextView.setOnClickListener(this);
		digit0TextView.setOnClickListener(this);
		backspaceTextView.setOnClickListener(this);
	}

	/**
	 * Runs once enteredPassword holds 4 digits. Mode 0 is setup, mode 2 unlocks in place, and any
	 * other mode unlocks and opens MainActivity.
	 */
	private void checkPassword() {
		HsDialog dialog;
		if (mode == 0) {
			// First pass of setup: the entry is stored as firstPassword and cleared so the user
			// can type it again.
			if (firstPassword.equals("")) {
				firstPassword = enteredPassword;
				enteredPassword = "";
				setIcon1Empty();
				setIcon2Empty();
				setIcon3Empty();
				setIcon4Empty();

				messageTextView.setText("비밀번호를 한번 더 입력해주세요.");
			} else {
				// Only when both entries match is the PIN saved. The screen finishes with
				// RESULT_OK only after the user confirms the dialog.
				if (firstPassword.equals(enteredPassword)) {
					final IxmeZoPrefs settings = new IxmeZoPrefs(this);
					settings.setPassword(enteredPassword);

					dialog = new HsDialog(this);
					dialog.setDialogTitle("알림");
					dialog.setMessage("비밀번호 저장에 성공 하였습니다.");
					dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							setResult(RESULT_OK);
							finish();
						}
					});
					dialog.show();
				} else {
					// On a mismatch, only the second entry is cleared and firstPassword is kept,
					// so the next four digits are compared with the first entry again.
					dialog = new HsDialog(this);
					dialog.setDialogTitle("알림");
					dialog.setMessage("처음 비밀번호와 다릅니다. 다시 입력해 주세요.");
					dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
						@Override
						public void onClick2() {
							enteredPassword = "";
							setIcon1Empty();
							setIcon2Empty();
							setIcon3Empty();
							setIcon4Empty();

							messageTextView.setText("비밀번호를 한번 더 입력해주세요.");
						}
					});
					dialog.show();
				}
			}
		} else if (mode != 2) {
			// The entry is accepted if it equals the stored password or the masterPassword string
			// resource. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP brings an existing MainActivity in
			// the task to the front, removing the activities above it, instead of stacking a new
			// one.
			IxmeZoPrefs settings = new IxmeZoPrefs(this);
			String password = settings.getPassword();
			if (enteredPassword.equals(password) ||
					enteredPassword.equals(getString(R.string.masterPassword))) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				dialog = new HsDialog(this);
				dialog.setDialogTitle("알림");
				dialog.setMessage("비밀번호가 틀렸습니다. 비밀번호를 잊어버렸을 경우 개발자에게 " +
						"메일을 보내주세요.");
				// Closing the dialog clears the entry so the user can type again.
				dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
						enteredPassword = "";
						setIcon1Empty();
						setIcon2Empty();
						setIcon3Empty();
						setIcon4Empty();
					}
				});
				// Clears the entry, then opens an ACTION_SEND mail to the R.string.email address.
				// The subject is the app name followed by the version name, which stays empty if
				// the package lookup throws.
				dialog.setThirdButton("보내기", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
						enteredPassword = "";
						setIcon1Empty();
						setIcon2Empty();
						setIcon3Empty();
						setIcon4Empty();

						String version = "";
						try {
							version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (Exception e) {
							e.printStackTrace();
						}
						String[] emails = {getString(R.string.email)};
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_EMAIL, emails);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.app_name)  + "(" + version + ") 비밀번호 문의");
						startActivity(intent);
					}
				});
				dialog.show();
			}
		} else if (mode == 2) {
			// Mode 2 only finishes on success, which returns to whatever screen lies underneath. A
			// wrong entry gets the same dialog as the branch above.
			IxmeZoPrefs settings = new IxmeZoPrefs(this);
			String password = settings.getPassword();
			if (enteredPassword.equals(password) ||
					enteredPassword.equals(getString(R.string.masterPassword))) {
				finish();
			} else {
				dialog = new HsDialog(this);
				dialog.setDialogTitle("알림");
				dialog.setMessage("비밀번호가 틀렸습니다. 비밀번호를 잊어버렸을 경우 개발자에게 " +
						"메일을 보내주세요.");
				dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
						enteredPassword = "";
						setIcon1Empty();
						setIcon2Empty();
						setIcon3Empty();
						setIcon4Empty();
					}
				});
				dialog.setThirdButton("보내기", new HsDialog.ButtonListener() {
					@Override
					public void onClick2() {
						enteredPassword = "";
						setIcon1Empty();
						setIcon2Empty();
						setIcon3Empty();
						setIcon4Empty();

						String version = "";
						try {
							version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (Exception e) {
							e.printStackTrace();
						}
						String[] emails = {getString(R.string.email)};
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_EMAIL, emails);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT,
								getString(R.string.app_name) + "(" + version + ") 비밀번호 문의");
						startActivity(intent);
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Called just after a digit is appended, so the length is 1 to 4. For example, "12" fills
	 * icons 1 and 2, and the last line clears icon 4. At 4 digits all icons fill and checkPassword
	 * runs, and the early return keeps icon 4 filled.
	 */
	private void updateIcons() {
		if (enteredPassword.length() < 2) {
			setIcon1Filled();
			setIcon2Empty();
			setIcon3Empty();
		} else if (enteredPassword.length() < 3) {
			setIcon1Filled();
			setIcon2Filled();
			setIcon3Empty();
		} else if (enteredPassword.length() < 4) {
			setIcon1Filled();
			setIcon2Filled();
			setIcon3Filled();
		} else if (enteredPassword.length() < 5) {
			setIcon1Filled();
			setIcon2Filled();
			setIcon3Filled();
			setIcon4Filled();
			checkPassword();
			return;
		} else {
			return;
		}

		setIcon4Empty();
	}

	// Override
	@Override
	public void onBackPressed() {
		// In mode 2, back sends the whole task to the background instead of closing this screen,
		// so the lock cannot be skipped with back.
		if (mode == 2) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.password0TextView:
				// At 4 digits a further tap does not append. It reruns checkPassword on the
				// current entry instead.
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "0";
				updateIcons();
				break;
			case R.id.password1TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "1";
				updateIcons();
				break;
			case R.id.password2TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "2";
				updateIcons();
				break;
			case R.id.password3TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "3";
				updateIcons();
				break;
			case R.id.password4TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "4";
				updateIcons();
				break;
			case R.id.password5TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "5";
				updateIcons();
				break;
			case R.id.password6TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "6";
				updateIcons();
				break;
			case R.id.password7TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "7";
				updateIcons();
				break;
			case R.id.password8TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "8";
				updateIcons();
				break;
			case R.id.password9TextView:
				if (enteredPassword.length() > 3) {
					if (enteredPassword.length() < 5) {
						checkPassword();
					}
					return;
				}
				enteredPassword += "9";
				updateIcons();
				break;
			case R.id.passwordCTextView:
				// Clear empties the whole entry at once, unlike backspace.
				enteredPassword = "";
				setIcon1Empty();
				setIcon2Empty();
				setIcon3Empty();
				setIcon4Empty();
				break;
			case R.id.passwordBTextView:
				// Backspace on an empty entry does nothing. Otherwise truncateInput removes one
				// digit.
				if (enteredPassword.equals("")) {
					return;
				} else {
					truncateInput();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);

		// Order matters: views must exist before listeners are set and before initState touches
		// the message and icons. applyTheme needs the settings created in initState.
		bindViews();
		setKeypadListeners();
		initState();
		applyTheme();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
