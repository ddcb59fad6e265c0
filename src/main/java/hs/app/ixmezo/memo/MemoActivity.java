/*
 * Lists memos either all at once or for one period (year, month, week or day) around a shared
 * Calendar, optionally narrowed by a search keyword. onCreate binds the views, wires every
 * listener, creates the DAO, calendar, prefs and image loader, then calls initList, which reads
 * the launch Intent, runs the first query and creates the adapter. After that, every navigation
 * (previous/next buttons, swipes, date pickers, search) changes calendar, memoFlag or keyword and
 * calls refreshList, which queries again and refills the same adapter. Child screens are opened
 * with request code 0, and their RESULT_OK is passed up as this activity's result and reloads the
 * list. MemoAdapter draws each memo with a thumbnail taken from its linked photos and deletes a
 * memo after a confirmation dialog.
 */
package hs.app.ixmezo.memo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.MonthPickerDialog2;
import app.ixmezo.dialog.PhotoTabActivity;
import app.ixmezo.dialog.SearchDialog;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.model.Slot;
import hs.app.ixmezo.model.Style;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MemoActivity extends MainActivity2 {

    private TextView dateTextView, tipTextView, searchTextView, searchEventTextView;
    private ListView listView;
    /**
     * Anchor date for every period query and for the date label; navigation changes it in place,
     * and the fab passes its year, month and day to the editor.
     */
    private Calendar calendar;
    private IxmeZoPrefs theme;
    private FloatingActionButton fab;
    private MemoAdapter adapter;
    private MoneyDao memoDao;
    /**
     * Period mode: -1 lists all memos, 3 steps by year, 0 by month, 1 by seven days, and 2 or any
     * other value shows a single day.
     */
    private int memoFlag;
    /**
     * Search text; the empty string means no filter. It must not be null, because refreshList
     * calls keyword.equals before querying.
     */
    private String keyword;
    private View backView, allTypeView, dateTypeView, nextView, preView;
    private ImageLoader imageLoader;

    /**
     * Adapter over Style items whose rows are MemoItemView instances; its click handlers call back
     * into the activity's refreshList, deleteMemo and startActivityForResult.
     */
    class MemoAdapter extends ArrayAdapter<Style> {

        public MemoAdapter(final Context context, final int textViewResourceId, final List<Style> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            MemoItemView itemView;
            // This getView only ever returns MemoItemView, so a recycled convertView can be cast
            // back to it and rebound instead of inflating the layout again.
            if (convertView == null) {
                itemView = new MemoItemView(getContext());
            } else {
                itemView = (MemoItemView) convertView;
            }
            final Style item = getItem(position);

            TextView dateTextView = itemView.getDateTextView();
            TextView memoTextView = itemView.getMemoTextView();
            TextView deleteTextView = itemView.getDeleteTextView();
            TextView updateTextView = itemView.getUpdateTextView();

            // The date, delete and update labels use size level 3 and the memo body uses level 2,
            // set on each bind.
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

            deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            updateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

            memoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

            Calendar calendar = Calendar.getInstance();
            // The item's getColor, getSize and getWeight values go into Calendar.set as year,
            // month and day, so the month is zero-based: month 0 with day 15 shows the 15th of
            // January.
            calendar.set(item.getColor(), item.getSize(), item.getWeight());
            dateTextView.setText(AppUtils.formatDateWithWeekday(calendar));
            memoTextView.setText(item.getTitle());

            View noView = itemView.getNoView();
            ImageView imageView = itemView.getImageView();
            ProgressBar progressBar = itemView.getProgressBar();
            TextView countTextView = itemView.getCountTextView();

            // Prefer the first photo with a valid position; otherwise fall back to the first photo.
            List<Slot> photos = memoDao.listPhotosForLink(item.getRank());
            // Set once the loop finds a photo with a position, so the first-photo fallback below
            // is skipped.
            boolean flag = false;
            if (photos.size() > 0) {
                for(int c = 0; c < photos.size(); c++) {
                    Slot photoItem = photos.get(c);
                    // A photo counts when it is non-null, its label is non-null and not empty, and
                    // its position is 0 or more; the label is what the loader is given to load.
                    if(photoItem != null && photoItem.getLabel() != null && !photoItem.getLabel().equals("")
                           && photoItem.getPosition() > -1) {
                        // Rows are recycled, so every branch sets both the tag (1 for an image, 0
                        // for none) and noView's visibility; leaving either out would show the
                        // previous item's image state.
                        imageView.setTag(Integer.valueOf(1));
                        imageLoader.load(context, photoItem.getLabel(), imageView, progressBar, true, 7);
                        // The count appears only when there is more than one photo, e.g. three
                        // photos show "(3)" and a single photo shows nothing.
                        if(photos.size() > 1) {
                            countTextView.setText("(" + photos.size() + ")");
                        } else {
                            countTextView.setText("");
                        }
                        noView.setVisibility(View.VISIBLE);
                        flag = true;
                        break;
                    }
                }
                if(!flag) {
                    // Fallback: the first photo is used even when its position is below 0, as long
                    // as its label is non-empty; an empty label hides the image area.
                    Slot photoItem = photos.get(0);
                    if(photoItem != null && photoItem.getLabel() != null && !photoItem.getLabel().equals("")) {
                        imageView.setTag(Integer.valueOf(1));
                        imageLoader.load(context, photoItem.getLabel(), imageView, progressBar, true, 7);
                        countTextView.setText(photos.size() > 1 ? "(" + photos.size() + ")" : "");
                        noView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setTag(Integer.valueOf(0));
                        noView.setVisibility(View.GONE);
                    }
                }
            } else {
                imageView.setTag(Integer.valueOf(0));
                noView.setVisibility(View.GONE);
            }

            // Listeners are set again on each bind, so a recycled row's clicks act on the item it
            // now shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the photo screen for this memo's rank with TYPE 1; request code 0 lets
                    // a RESULT_OK from it reload the list in onActivityResult.
                    Intent intent = new Intent(context, PhotoTabActivity.class);
                    intent.putExtra("ID", item.getRank());
                    intent.putExtra("TYPE", 1);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(0, 0);
                }
            });
            deleteTextView.setOnClickListener(new DeleteClickListener(this, item));
            updateTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the editor with MEMO_FLAG 2 and the memo id, unlike the fab, which
                    // sends 1 with a date.
                    Intent intent = new Intent(context, MemoEditActivity.class);
                    intent.putExtra("MEMO_FLAG", 2);
                    intent.putExtra("MEMO_ID", item.getRank());
                    startActivityForResult(intent, 0);
                }
            });

            return itemView;
        }

        /**
         * Keeps the item bound when the row was drawn; a click only opens a confirmation dialog,
         * and nothing is deleted until its delete button is pressed.
         */
        class DeleteClickListener implements View.OnClickListener {
            final MemoAdapter adapter;
            final Style item;

            DeleteClickListener(final MemoAdapter memoAdapter, final Style memoItem) {
                adapter = memoAdapter;
                item = memoItem;
            }

            @Override
            public void onClick(View v) {
                HsDialog hsDialog = new HsDialog(context);
                hsDialog.setDialogTitle("알림");
                hsDialog.setMessage("메모를 삭제하시겠습니까?");
                // The cancel button's callback is empty, so pressing it only closes the dialog.
                hsDialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() { }
                });
                // Only the third button leads to deleteMemo.
                hsDialog.setThirdButton("삭제", new DeleteConfirmListener(this));
                hsDialog.show();
            }

            class DeleteConfirmListener implements HsDialog.ButtonListener {
                final DeleteClickListener clickListener;

                DeleteConfirmListener(final DeleteClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onClick2() {
                    // True only when both deletes ran without an exception inside the transaction.
                    if (deleteMemo(item.getRank())) {
                        AppUtils.showToast(context, "삭제에 성공하였습니다.");
                        // RESULT_OK tells the activity that opened this screen that the data
                        // changed. The list is then reloaded for the current period.
                        setResult(RESULT_OK);
                        refreshList();
                    } else {
                        AppUtils.showToast(context, "삭제에 실패하였습니다. 개발자에게 문의해주세요.");
                    }
                }
            }
        }
    }

    /**
     * Inflates item_memo straight into itself (attachToRoot true), so this LinearLayout is the row
     * root, and keeps the child views so each bind avoids repeated findViewById calls.
     */
    private class MemoItemView extends LinearLayout {
        private TextView dateTextView, countTextView, memoTextView, deleteTextView, updateTextView;
        private View noView;
        private ImageView imageView;
        private ProgressBar progressBar;
        private ImageView noImageView;
        public MemoItemView(final Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_memo, this, true);
            dateTextView = findViewById(R.id.itemMemoDateTextView);

            noView = findViewById(R.id.itemMemoListNoView);
            imageView = findViewById(R.id.itemMemoListImageView);
            progressBar = findViewById(R.id.itemMemoListoProgressBar);
            noImageView = findViewById(R.id.itemMemoListNoImageView);
            countTextView = findViewById(R.id.itemMemoListCountTextView);

            memoTextView = findViewById(R.id.itemMemoTextView);
            deleteTextView = findViewById(R.id.itemMemoDeleteTextView);
            updateTextView = findViewById(R.id.itemMemoUpdateTextView);
        }
        public TextView getCountTextView() {
            return countTextView;
        }
        public TextView getDateTextView() {
            return dateTextView;
        }

        public TextView getDeleteTextView() {
            return deleteTextView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public TextView getMemoTextView() {
            return memoTextView;
        }

        public View getNoView() {
            return noView;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getUpdateTextView() {
            return updateTextView;
        }
    }

    /**
     * Colours come from the prefs as strings, and Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse. It must run after theme and fab are set in onCreate.
     */
    private void applyStyle() {
        findViewById(R.id.memoTitleView).setBackgroundColor(Color.parseColor(theme.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoSearchTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoTipTextView));
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(theme.getAppColor())));
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));

        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
    }

    /**
     * Removes the MEMO row and every PHOTO row whose linkid is the memo id in one transaction. If
     * either delete throws, endTransaction runs without setTransactionSuccessful, so neither
     * change is kept and false is returned. An id with no rows still returns true.
     */
    private boolean deleteMemo(int id) {
        try {
            database.beginTransaction();

            database.delete("MEMO", "id = ?", new String[]{id + ""});
            database.delete("PHOTO", "linkid = ?", new String[]{id + ""});

            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return false;
    }

    /**
     * Requires initList to have run first, because it refills the adapter that initList creates
     * and reads keyword, which initList sets. Each query range is rebuilt from six ints (start
     * year, month, day, then end year, month, day) returned by the AppUtils helper for the mode.
     */
    final void refreshList() {
        ArrayList<Style> list = new ArrayList<>();
        if (!keyword.equals("")) {
            searchEventTextView.setVisibility(View.VISIBLE);
        } else {
            searchEventTextView.setVisibility(View.GONE);
        }
        // Mode -1 ignores calendar, queries by keyword alone and shows the all-type header instead
        // of the date navigation.
        if (memoFlag == -1) {
            allTypeView.setVisibility(View.VISIBLE);
            dateTypeView.setVisibility(View.GONE);
            list = memoDao.queryMemos(keyword);
        } else {
            allTypeView.setVisibility(View.GONE);
            dateTypeView.setVisibility(View.VISIBLE);

            // Mode 3 labels the period with the year, and prev/next move calendar by one year.
            if (memoFlag == 3) {
                ArrayList<Integer> range = AppUtils.getMonthBounds(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                dateTextView.setText(AppUtils.formatYear(calendar));
                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else if (memoFlag == 0) {
                ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                // When getStartDate() is 1 the label is year and month; any other value shows the
                // start and end dates of the computed range.
                if (theme.getStartDate() == 1) {
                    dateTextView.setText(AppUtils.formatYearMonth(calendar));
                } else {
                    dateTextView.setText(AppUtils.formatDateRange(startCalendar, endCalendar));
                }
                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else if (memoFlag == 1) {
                ArrayList<Integer> range = AppUtils.getWeekRange(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                dateTextView.setText(AppUtils.formatWeekOfMonth(calendar));
                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else {
                dateTextView.setText(AppUtils.formatDateWithWeekday(calendar));
                list = memoDao.queryMemosByDate(calendar, keyword);
            }
        }
        imageLoader.cancelAll();
        // The adapter keeps the list passed to it in initList, so clear and addAll replace its
        // contents in place rather than creating a new adapter.
        adapter.notifyDataSetInvalidated();
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        // The scroll listener hides the fab during scrolling, so it is shown again after each
        // reload.
        fab.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                setResult(resultCode);
                refreshList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);

        allTypeView = findViewById(R.id.memoAllTypeView);
        backView = findViewById(R.id.memoBackView);
        dateTypeView = findViewById(R.id.memoDateTypeView);
        preView = findViewById(R.id.memoPreView);
        nextView = findViewById(R.id.memoNextView);
        dateTextView = findViewById(R.id.memoDateTextView);
        tipTextView = findViewById(R.id.memoTipTextView);
        searchTextView = findViewById(R.id.memoSearchTextView);
        searchEventTextView = findViewById(R.id.memoSearchEventTextView);

        listView = findViewById(R.id.memoListView);
        fab = findViewById(R.id.memoFab);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Moves back one period: one year, one month, seven days or one day by mode. Unlike the
        // swipe handler there is no early return for -1; no branch matches, so only the reload
        // runs.
        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memoFlag == 3) {
                    calendar.add(Calendar.YEAR, -1);
                } else if (memoFlag == 0) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (memoFlag == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                } else if(memoFlag == 2){
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                refreshList();
            }
        });

        // Forward counterpart of the previous button, with the same steps per mode.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(memoFlag == 3) {
                    calendar.add(Calendar.YEAR, 1);
                } else if(memoFlag == 0) {
                    calendar.add(Calendar.MONTH, 1);
                } else if(memoFlag == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                } else if(memoFlag == 2){
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                refreshList();
            }
        });

        // Picks the dialog by mode: 0 opens MonthPickerDialog, 3 opens MonthPickerDialog2, and any
        // other mode opens DatePickerDialog. Each writes its year, month and third value into
        // calendar through set and reloads.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                androidx.appcompat.app.AppCompatDialog dialog;

                if (memoFlag == 0) {
                    MonthPickerDialog monthDialog = new MonthPickerDialog(context);
                    dialog = monthDialog;
                    monthDialog.setSelectedDate(calendar);
                    monthDialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                        @Override
                        public void onMonthSelected(int year, int month, int amount) {
                            calendar.set(year, month, amount);
                            refreshList();
                        }
                    });
                } else if (memoFlag == 3) {
                    MonthPickerDialog2 yearDialog = new MonthPickerDialog2(context);
                    dialog = yearDialog;
                    yearDialog.setInitialDate(calendar);
                    yearDialog.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
                        @Override
                        public void onMonthSet(int year, int month, int amount) {
                            calendar.set(year, month, amount);
                            refreshList();
                        }
                    });
                } else {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(context);
                    dialog = datePickerDialog;
                    datePickerDialog.setSelectedDate(calendar);
                    datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(int year, int month, int amount) {
                            calendar.set(year, month, amount);
                            refreshList();
                        }
                    });
                }
                dialog.show();
            }
        });

        searchTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is filled with the current mode and keyword; -100 is passed as the
                // category mode.
                SearchDialog searchDialog = new SearchDialog(context);
                searchDialog.setPeriod(memoFlag);
                searchDialog.setCategoryMode(-100);
                searchDialog.setMemo(keyword);

                searchDialog.setListener(new SearchDialog.OnSearchListener() {
                    @Override
                    public void onSearch(int period, String category, String memo) {
                        // A search replaces both the period mode and the keyword. The category
                        // argument is not used, and the calendar anchor is kept.
                        memoFlag = period;
                        keyword = memo;
                        refreshList();
                    }
                });
                searchDialog.show();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 15);
                startActivity(intent);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new memo (MEMO_FLAG 1) with calendar's current year, zero-based month
                // and day.
                Intent intent = new Intent(context, MemoEditActivity.class);
                intent.putExtra("MEMO_FLAG", 1);
                intent.putExtra("YEAR", calendar.get(Calendar.YEAR));
                intent.putExtra("MONTH", calendar.get(Calendar.MONTH));
                intent.putExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Opens the info screen for the tapped memo's rank; request code 0 reloads the
                // list if it returns RESULT_OK.
                final Style item = (Style) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, MemoInfoActivity.class);
                intent.putExtra("MEMO_FLAG", 2);
                intent.putExtra("MEMO_ID", item.getRank());
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView absListView, final int i, final int i1, final int i2) {
            }

            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int i) {
                // Hides the fab while a finger scroll or fling is in progress and shows it again
                // once scrolling stops.
                if (i == SCROLL_STATE_TOUCH_SCROLL || i == SCROLL_STATE_FLING) {
                        fab.hide();
                } else {
                    fab.show();
                }
            }
        });

        // Installed as the ListView's touch listener. A left swipe moves forward and a right swipe
        // moves back, with the same steps as the buttons. Both are ignored in mode -1, where there
        // is no period.
        SwipeGestureListener gestureDetector = new SwipeGestureListener(this, true) {
            @Override
            public void onSwipeLeft(View view) {
                if (memoFlag == -1) {
                    return;
                }

                if (memoFlag == 3) {
                    calendar.add(Calendar.YEAR, 1);
                } else if (memoFlag == 0) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (memoFlag == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                } else if (memoFlag == 2) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                refreshList();
            }

            @Override
            public void onSwipeRight(View view) {
                if (memoFlag == -1) {
                    return;
                }

                if (memoFlag == 3) {
                    calendar.add(Calendar.YEAR, -1);
                } else if (memoFlag == 0) {
                    calendar.add(Calendar.MONTH, -1);
                } else if (memoFlag == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                } else if (memoFlag == 2) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                refreshList();
            }
        };
        listView.setOnTouchListener(gestureDetector);

        // These fields must be assigned before initList and applyStyle run, because
        // both read them. The listeners above only use them later, on user input.
        memoDao = new MoneyDao(database);
        calendar = Calendar.getInstance();
        theme = new IxmeZoPrefs(context);
        imageLoader = new ImageLoader();

        initList();

        applyStyle();
    }

    private void initList() {
        Intent intent = getIntent();
        // A missing MEMO_FLAG means month mode (0); missing YEAR, MONTH or DAY fall back to
        // today's fields from the fresh calendar.
        memoFlag = intent.getIntExtra("MEMO_FLAG", 0);
        int year = intent.getIntExtra("YEAR", calendar.get(Calendar.YEAR));
        int month = intent.getIntExtra("MONTH", calendar.get(Calendar.MONTH));
        int day = intent.getIntExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));

        calendar.set(year, month, day);
        // keyword starts empty on every launch, so the search indicator below is hidden on first
        // load.
        keyword = "";
        // Same mode dispatch and queries as refreshList, except that the result here becomes the
        // adapter's backing list.
        ArrayList<Style> list = new ArrayList<>();
        if (!keyword.equals("")) {
            searchEventTextView.setVisibility(View.VISIBLE);
        } else {
            searchEventTextView.setVisibility(View.GONE);
        }

        if (memoFlag == -1) {
            allTypeView.setVisibility(View.VISIBLE);
            dateTypeView.setVisibility(View.GONE);
            list = memoDao.queryMemos(keyword);
        } else {
            allTypeView.setVisibility(View.GONE);
            dateTypeView.setVisibility(View.VISIBLE);

            if (memoFlag == 3) {
                ArrayList<Integer> range = AppUtils.getMonthBounds(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                dateTextView.setText(AppUtils.formatYear(calendar));

                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else if (memoFlag == 0) {
                ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                if (theme.getStartDate() == 1) {
                    dateTextView.setText(AppUtils.formatYearMonth(calendar));
                } else {
                    dateTextView.setText(AppUtils.formatDateRange(startCalendar, endCalendar));
                }

                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else if (memoFlag == 1) {
                ArrayList<Integer> range = AppUtils.getWeekRange(context, calendar);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.set(range.get(0), range.get(1), range.get(2));
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.set(range.get(3), range.get(4), range.get(5));
                dateTextView.setText(AppUtils.formatWeekOfMonth(calendar));

                list = memoDao.queryMemosInRange(startCalendar, endCalendar, keyword);
            } else {
                dateTextView.setText(AppUtils.formatDateWithWeekday(calendar));

                list = memoDao.queryMemosByDate(calendar, keyword);
            }
        }
        adapter = new MemoAdapter(this, R.layout.item_memo, list);
        listView.setAdapter(adapter);

        // In day mode with no memos on that date, the editor opens at once for a new memo on it;
        // its RESULT_OK reloads the list through onActivityResult.
        if (list.size() < 1) {
            if (memoFlag == 2) {
                Intent planIntent = new Intent(context, MemoEditActivity.class);
                planIntent.putExtra("MEMO_FLAG", 1);
                planIntent.putExtra("YEAR", calendar.get(Calendar.YEAR));
                planIntent.putExtra("MONTH", calendar.get(Calendar.MONTH));
                planIntent.putExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(planIntent, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Image loading is cancelled when the screen is destroyed, as it is before each reload.
        imageLoader.cancelAll();
    }

}
