package com.meldatia.sahara.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.adapters.HomeFragmentAdapter;
import com.meldatia.sahara.adapters.HomeFragmentRateCardItem;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.controllers.SierraFeedsPresenterImp;
import com.meldatia.sahara.customviews.CustomSwipeRefreshLayout;
import com.meldatia.sahara.interfaces.GlobalBackPressedListener;
import com.meldatia.sahara.interfaces.OnHomeItemClickListener;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.util.NetworkReachability;
import com.meldatia.sahara.util.Utils;
import com.meldatia.sahara.views.SierraFeedRequesterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * HomeFragment class extends Fragment which is implemented by controller
 * to fetch data from server and set adapter to listview to display it in view.
 * <p/>
 * It also update UI while fetching data for first time and performing pull
 * to refresh action.
 *
 * @see com.meldatia.sahara.adapters.HomeFragmentAdapter
 */
public class HomeFragment extends Fragment implements SierraFeedRequesterView,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        GlobalBackPressedListener, HomeFragmentRateCardItem.OnRateCardClickListener,
        AbsListView.OnScrollListener {
    private static final String ARG_INPUT_ID = "param1";
    private static final String ARG_POSITION = "param2";
    /**
     * This is static, so the listener set through setOnTimerStop is shared by every HomeFragment
     * instance.
     */
    public static TwitterRotatorStop mTwitterRotatorStop;
    private SaharaConfiguration mConfigObj;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private String inputId;
    private int position;
    private OnHomeItemClickListener mOnHomeItemClickListener;
    private Context mContext;
    private ListView mListView;
    private SierraFeedsPresenterImp sierrafeedPresenterImp;
    private ProgressDialog mProgressDialog;
    /**
     * Starting at 0 makes the first onResume always exceed the refresh interval, so a fetch runs.
     */
    private long mLastRequestTime = 0;
    private ImageButton menubutton;
    private HomeFragmentAdapter mHomeFragmentAdapter;
    private boolean isFirstTimeScrolled = false;
    private ArrayList<String> mTempListNotificationIds = null;
    private ArrayList<String> mOldListNotificationIds;
    private ArrayList<String> mNewListNotificationIds = new ArrayList<>();

    /**
     * Interface method of SierraFeedRequesterView {@link SierraFeedRequesterView} interface.
     * This method is getting called when data returned from presenter layer.
     *
     * @param baseModels List of {@link BaseModel} to pass on adapter to bind to view.
     */
    @Override
    public void onTroveResponseReceived(List<BaseModel> baseModels, List<Integer> mCardsItemTypeList) {
        mSwipeRefreshLayout.setRefreshing(false);
        // Ids are rebuilt only for a non-empty response. On a null or empty one, the previous new
        // and temp lists are left as they were.
        if (baseModels != null && baseModels.size() > 0) {
            mNewListNotificationIds = prepareListOfNotificationIds(baseModels);
            mTempListNotificationIds = new ArrayList<>(mNewListNotificationIds);
        }
        // The temp list becomes the ids in this response that were absent from the previous one.
        // For example, old [a, b] and new [c, a, b] give [c]. The HashSet makes each removeAll
        // lookup constant time.
        if (mOldListNotificationIds != null && mTempListNotificationIds != null && mTempListNotificationIds.size() > 0) {
            mTempListNotificationIds.removeAll(new HashSet<String>(mOldListNotificationIds));
        }
        // The old list is null until the first setList, so the first load never shows the modal.
        // Only the first newly seen id is shown.
        if (mOldListNotificationIds != null && mTempListNotificationIds != null && mTempListNotificationIds.size() > 0) {
            Utils.loadNotificationModal(mTempListNotificationIds.get(0));
        }
        // This must come after the diff above, because setList moves the new ids into the old
        // list.
        setList(baseModels,mCardsItemTypeList);
        // onResume compares against this timestamp to decide whether to refresh again.
        mLastRequestTime = System.currentTimeMillis();
        // The dialog is only touched while the host activity is still alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    public static void setOnTimerStop(TwitterRotatorStop twitterRotatorStop) {
        mTwitterRotatorStop = twitterRotatorStop;
    }

    /**
     * Factory method for creating fragment with inputId parameter passed to newly created instance
     *
     * @param inputId String inputId for fetching specific ID json data
     * @param position Integer position count to load particular position content from JSON
     * @return fragment, instance of fragment
     */
    public static final HomeFragment newInstance(String inputId, int position) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INPUT_ID, inputId);
        // The key must match the one read in onCreate.
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Interface method is called before the fragment view is getting created.
     * It initializes {@link SierraFeedsPresenterImp} object to make other presenter
     * class constructor call.
     *
     * @param activity activity object from which fragment is attached to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The presenter is a shared instance. It is pointed at this fragment by setObserver in
        // onCreateView.
        sierrafeedPresenterImp = SierraFeedsPresenterImp.getInstance(activity);
        // The host activity must implement OnHomeItemClickListener, or this cast throws
        // ClassCastException.
        mOnHomeItemClickListener = (OnHomeItemClickListener) activity;
    }

    /**
     * Interface method gets called when activity onCreate method is completed.
     * Getting and initializing menu icon button and making it visible.
     *
     * @param savedInstanceState Bundle object for to reinitiate when instance gone due to memory
     *                           Re-allocation
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The action bar's custom view must contain R.id.menu_icon.
        RelativeLayout relativeLayout = (RelativeLayout) SaharaApplication.getInstance()
                .getActionBar().getCustomView();
        menubutton = (ImageButton) relativeLayout.findViewById(R.id.menu_icon);
        menubutton.setVisibility(View.VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Interface method called when fragment is creating at runtime.
     * The bundle object taken to fetch data object initialized while calling
     * newInstance.
     *
     * @param savedInstanceState Bundle object for to reinitiate when instance gone due to memory
     *                           Re-allocation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigObj = SaharaConfiguration.getInstance();
        // Without arguments, inputId stays null and position stays 0.
        if (getArguments() != null) {
            inputId = getArguments().getString(ARG_INPUT_ID);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    /**
     * The onCreateView interface method will initialize the view of fragment object.
     *
     * @param inflater           LayoutInflater object to inflate xml layout to the fragment view
     * @param container          ViewGroup object to attach the inflated view.
     * @param savedInstanceState Bundle object for to reinitiate when instance gone due to memory
     *                           Re-allocation
     * @return View object to return after it's get completely inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_layout, container, false);
        findViews(view);
        // The observer is registered after findViews, so a response never arrives before the swipe
        // layout and list exist.
        sierrafeedPresenterImp.setObserver(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(true);
        return view;
    }

    /**
     * Method to find view from R.java file and initialize the resource.
     *
     * @param view View object to find particular component with id.
     */
    private void findViews(View view) {
        mListView = (ListView) view.findViewById(R.id.home_list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        View listFooter = new View(getActivity());
        listFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT
                , 0));
        mListView.addFooterView(listFooter);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    }

    /**
     * Interface method SwipeRefreshLayout.OnRefreshListener
     * Method invoke by framework on user pull to refresh action
     */
    @Override
    public void onRefresh() {
        // Offline no response will come, so the refresh spinner is stopped here.
        if (!NetworkReachability.checkInternetConnectivity(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "Network Unavailable", Toast.LENGTH_SHORT).show();
        } else {
            // Shared static state is reset before the forced fetch.
            SaharaConstants.tweetBoxesByPosition.clear();
            SaharaConstants.forseRef = true;
            sierrafeedPresenterImp.fetchData(getActivity(), true, position);
        }
    }

    /**
     * Interface method of {@link GlobalBackPressedListener}
     * to perform any action after back button press occurs
     */
    @Override
    public void onBackPressedListener() {
        getActivity().finish();
    }

    /**
     * Method to pass list of articles(List<BaseModel>) to adapter object to display it in view
     * Also refresh view using update() method/
     *
     * @param baseModels List<BaseModel> object
     */
    private void setList(List<BaseModel> baseModels, List<Integer> mCardsItemTypeList) {
        // The adapter is created on the first response. If the fragment is detached then,
        // setAdapter receives null and the next response tries again.
        if (mHomeFragmentAdapter == null) {
            Context context = getActivity();

            if (context != null) {
                mHomeFragmentAdapter = new HomeFragmentAdapter(context, baseModels, mCardsItemTypeList, position);
            }
            mListView.setAdapter(mHomeFragmentAdapter);
        } else {
            mHomeFragmentAdapter.update(baseModels,mCardsItemTypeList);
            mListView.invalidate();
        }
        // The next response is diffed against these ids. After a null or empty response the new
        // list is already empty, so the old list keeps the ids seen last.
        if (!mNewListNotificationIds.isEmpty())
            mOldListNotificationIds = new ArrayList<>(mNewListNotificationIds);
        mNewListNotificationIds.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onResume() {
        // The interval is converted to milliseconds, for example 300 becomes 300000.
        long autoRefreshTime = (Long.valueOf(mConfigObj.getAutoRefreshInterval()) * 1000);
        if (System.currentTimeMillis() - mLastRequestTime > autoRefreshTime) {
            if (getActivity() != null && mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            autoRefreshData();
        }
        SaharaApplication.getInstance().getActionBar().getCustomView();
        super.onResume();
    }

    public void autoRefreshData() {
        // The Handler is bound to the calling thread's looper, so the fetch runs after onResume
        // returns. The flag passed reflects connectivity when the runnable runs.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkReachability.checkInternetConnectivity(getActivity())) {
                    sierrafeedPresenterImp.fetchData(getActivity(), true, position);
                } else {
                    sierrafeedPresenterImp.fetchData(getActivity(), false, position);
                }
            }
        });
    }

    @Override
    public void onDismissRateCard(View view, int index) {
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The rotator is closed on every scroll callback while the top row is off screen. The flag
        // ensures it is restarted only once on returning to the top.
        if (firstVisibleItem != 0 && mTwitterRotatorStop != null) {
            mTwitterRotatorStop.closeTwitterRotate();
            isFirstTimeScrolled = true;
        } else if (isFirstTimeScrolled && mTwitterRotatorStop != null) {
            mTwitterRotatorStop.startTwitterRotate();
            isFirstTimeScrolled = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog shown in onResume goes with the view.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // The shared map is cleared both when the view is destroyed and when the fragment is
        // destroyed.
        SaharaConstants.tweetBoxesByPosition.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SaharaConstants.tweetBoxesByPosition.clear();
    }

    public interface TwitterRotatorStop {
        void closeTwitterRotate();

        void startTwitterRotate();
    }


    /*
    * prepares list of NotificationIds to for checking of repetitive Ids.
    *
    * */
    private ArrayList<String> prepareListOfNotificationIds(List<BaseModel> listBaseModels) {

        ArrayList<String> listNotificationIds = new ArrayList<>();
        for (int i = 0; i < listBaseModels.size(); i++) {
            try {
                // Non-CardFeed items throw and are skipped.
                CardFeed cardFeed = (CardFeed) listBaseModels.get(i);
                listNotificationIds.add(cardFeed.getArticleId());
            } catch (Exception e) {

            }
        }
        return listNotificationIds;
    }
}
