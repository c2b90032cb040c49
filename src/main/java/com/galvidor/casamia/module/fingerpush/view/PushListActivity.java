/*
 * Shows the recent push messages in a RecyclerView. onCreate builds the list and clears the
 * push_read flag. It then deletes stored pushes older than a cutoff six days back from both local
 * push tables. After that it asks FingerPush for the first page and, when a user id is stored,
 * asks ZalvitraDao for its list; both callbacks receive this activity and the same cutoff string.
 * initViewModel ties the view model's pushList to an ActivityObserver bound to this activity.
 */
package com.galvidor.casamia.module.fingerpush.view;

import app.base.BaseActivity;

import app.delegate.ActivityClickListener;

import app.observer.ActivityObserver;

import app.pushlist.PushListAdapter;

import app.pushviewmodel.PushListViewModel;

import app.push.task.AppPreferences;

import app.pushdb.PushDbHelper;

import app.pushcallback.PushPageCallback;
import app.pushcallback.ZalvitraListCallback;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fingerpush.android.FingerPushManager;
import com.galvidor.casamia.R;
import com.galvidor.casamia.core.dao.zalvitra.ZalvitraDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 최근 푸시 목록을 보여주는 Activity
 */
public class PushListActivity extends BaseActivity {
    public PushListAdapter adapter;
    public final static int DEFAULT_VALUE = 0;
    /**
     * Both flags are reset to false in onCreate before any fetch starts, so each new creation of
     * the screen begins with nothing marked loaded or ready.
     */
    public boolean loadingFinished = false;
    public boolean viewModelReady = false;

    public final void initViewModel() {
        // ViewModelProvider keyed on this activity's store returns the same PushListViewModel
        // across configuration changes, so the observed list survives a rotation.
        PushListViewModel viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory())
                .get(PushListViewModel.class);
        // Passing this activity as LifecycleOwner means updates arrive only while the screen is
        // started, and the observer is removed when it is destroyed.
        viewModel.pushList.observe(this, new ActivityObserver(this, 4));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_push_list);

        RecyclerView recyclerView = findViewById(R.id.r_list);

        adapter = new PushListAdapter();
        // The adapter gets this activity both as its context and as its activity reference.
        adapter.context = this;
        adapter.activity = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // pushread 업데이트
        AppPreferences.getInstance().putBoolean("push_read", false);

        // 닫기 버튼
        ImageView btnClose = findViewById(R.id.btn_back);
        btnClose.setOnClickListener(new ActivityClickListener(this, 2));

        viewModelReady = false;
        loadingFinished = false;

        // 날짜 가져오기
        Calendar cal = Calendar.getInstance();
        // Going back six days and then keeping today gives a seven-day window; on day D the cutoff
        // is midnight of D-6.
        cal.add(Calendar.DATE, -6);
        Date date = new Date(cal.getTimeInMillis());
        // The cutoff is laid out as yyyyMMdd followed by six zeros for HHmmss, so it names the
        // first second of that day.
        String startDate = new SimpleDateFormat("yyyyMMdd").format(date) + "000000";

        final PushDbHelper dbHelper = new PushDbHelper(this);

        // 기준일 이전 데이터 삭제하기
        String userId = AppPreferences.getInstance().getString("userId", "");
        String query = "delete from fingerpush_push where user_id = ? and date < ?;";
        // Pruning runs here, before either list request is issued, and uses bound arguments for
        // the user id and the cutoff.
        dbHelper.database.execSQL(query, new Object[]{userId, startDate});

        query = "delete from zalvitra_push where user_id = ? and date < ?;";
        dbHelper.database.execSQL(query, new Object[]{userId, startDate});

        // 핑거푸시 목록 조회
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(this);
        // Requests page 1 with 10 entries; the callback also gets the cutoff so both sources share
        // the same window.
        fingerPushManager.getPushListPage(1, 10,
                new PushPageCallback(this, this, startDate, 1));

        String userID = AppPreferences.getInstance().getString("userId", "");
        // The Zalvitra list is fetched only for a logged-in user; an empty userId skips it.
        if(!"".equals(userID)) {
            new ZalvitraDao().getPushList(userID,
                    new ZalvitraListCallback(this, this, startDate));
        }

    }
}
