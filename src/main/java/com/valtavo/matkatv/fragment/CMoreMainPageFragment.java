/*
 * Shows a page of promo items in a swipeable pager with a dot indicator, plus a list of
 * categories, as either the main page or a content page depending on the mode argument. One cached
 * response for the page URL feeds the load. The two consumers either fill both adapters or log a
 * failure. Every subscription goes into one composite that onDestroy disposes. The fragment also
 * listens on the shared event bus, and after a successful login it reloads licences and then loads
 * the page again.
 */
package com.valtavo.matkatv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavo.matkatv.R;
import com.valtavo.matkatv.activity.BaseActivity;
import com.valtavo.matkatv.adapter.VodCategoryAdapter;
import com.valtavo.matkatv.adapter.VodPromoAdapter;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.cmore.model.MainPageComponents;
import com.valtavo.matkatv.cmore.model.response.MainPageResponse;
import com.valtavo.matkatv.util.CMoreUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.widget.CirclePageIndicator;
import com.valtavo.matkatv.widget.ProgressBar;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Class with UI implementation responsible for showing main page (front page) and content pages.
 */
public class CMoreMainPageFragment extends Fragment implements Handler.Callback {

    public static final String TAG = CMoreMainPageFragment.class.getSimpleName();
    public static final String INTENT_CONTENT_MODE = "content_mode";
    public static final String INTENT_CONTENT_URL = "content_url";
    public static final int MODE_MAIN_PAGE = 1;
    public static final int MODE_CONTENT_PAGE = 2;

    // data providers
    private CMoreProvider provider;
    /**
     * Built with cache(), so any later subscriber to it gets the first result replayed instead of
     * starting a new request.
     */
    private Single<List<MainPageResponse>> response;
    /**
     * Holds both the page load and the licence reload subscriptions so onDestroy can cancel them
     * together; RxJava disposes anything added after that straight away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    // UI related variables
    private ProgressBar progress;
    private ViewPager promoPager;
    private VodPromoAdapter promoAdapter;
    private VodCategoryAdapter categoryAdapter;

    /**
     * The handler returned on registration, kept so onDestroy can remove this fragment from the
     * event bus.
     */
    private Handler ebHandler = null;
    protected static final EventBus eventBus = EventBus.getInstance();

    /**
     * Runs on success: fills both adapters from one result, then reveals the promo pager and hides
     * the spinner.
     */
    private Consumer<MainPageComponents> onComplete = new Consumer<MainPageComponents>() {
        @Override
        public void accept(MainPageComponents data) {
            promoAdapter.setItems(data.getPromo());
            categoryAdapter.setItems(data.getCategories());

            promoPager.setVisibility(View.VISIBLE);
            progress.dismiss();
        }
    };

    /**
     * Hides the spinner and logs the error; the pager's visibility is not changed and no retry is
     * made.
     */
    private Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            progress.dismiss();
            Log.e(TAG, "Failed to load main page content", throwable);
        }
    };

    public static Fragment newInstance(int contentMode, String contentUrl) {
        Bundle args = new Bundle();
        args.putString(INTENT_CONTENT_URL, contentUrl);
        args.putInt(INTENT_CONTENT_MODE, contentMode);

        Fragment fragment = new CMoreMainPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() == null)
            throw new IllegalArgumentException("Fragment to be created via newInstance only");

        // Registered here and removed in onDestroy, so LOGIN_SUCCESS messages reach handleMessage
        // for the whole time in between.
        ebHandler = eventBus.addCallback(this);
        View v = inflater.inflate(R.layout.fragment_cmore_main_page, container, false);
        provider = CMoreProvider.getInstance();
        progress = v.findViewById(R.id.cmore_progress);
        progress.show();

        promoAdapter = new VodPromoAdapter(getActivity().getSupportFragmentManager());
        promoPager = v.findViewById(R.id.cmore_pager);
        promoPager.setAdapter(promoAdapter);
        // circle indicator showing the number of pages in the adapter
        CirclePageIndicator indicator = v.findViewById(R.id.cmore_pager_indicator);
        indicator.setViewPager(promoPager);

        categoryAdapter = new VodCategoryAdapter(getActivity(), program -> CMoreUtil.onProgramClick((BaseActivity) getActivity(), program, progress));
        RecyclerView list = v.findViewById(R.id.cmore_category_list);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(categoryAdapter);

        // The URL falls back to an empty string when absent; the cached response is built from it
        // before loadPageContent runs, so every load below is handed the same response.
        String contentUrl = getArguments().getString(INTENT_CONTENT_URL, "");
        // main page observable
        response = CMoreProvider.getInstance().loadMainPageResponse(contentUrl).cache();
        loadPageContent();
        return v;
    }

    @Override
    public void onDestroy() {
        promoAdapter = null;
        categoryAdapter = null;

        if (null != compositeDisposable && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        eventBus.removeCallback(ebHandler);
        ebHandler = null;
        super.onDestroy();
    }

    //
    //  Private methods
    //
    private void loadPageContent() {
        // Picks the loader by the mode argument: only MODE_MAIN_PAGE uses loadMainPage, and any
        // other value, including the 0 that getInt returns when the key is absent, uses
        // loadContentPage; both feed the same success and error consumers.
        if (getArguments() != null) {
            int pageType = getArguments().getInt(INTENT_CONTENT_MODE);
            if (pageType == MODE_MAIN_PAGE) {
                compositeDisposable.add(provider.loadMainPage(response).subscribe(onComplete, onError));
            } else {
                compositeDisposable.add(provider.loadContentPage(response).subscribe(onComplete, onError));
            }
        }
    }

    //
    //  Implementation of Handler.Callback
    //

    @Override
    public boolean handleMessage(Message msg) {
        // On LOGIN_SUCCESS, licences are reloaded through the host activity's cmoreService, and
        // loadPageContent runs once that reload completes, adding a second page load to the
        // composite; a failed licence reload is only logged and the page is not reloaded. It
        // returns true for every message, including ones it ignores.
        switch (msg.what) {
            case EventBus.LOGIN_SUCCESS:
                // reload licenses, then reload the page content
                if(getActivity() != null) {
                    compositeDisposable.add(((BaseActivity) getActivity()).cmoreService.loadLicenses()
                            .doOnComplete(() -> loadPageContent())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(t -> {}, e -> Log.e(TAG, "Failed to reload licences", e)));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
