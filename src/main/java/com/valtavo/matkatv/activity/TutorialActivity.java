package com.valtavo.matkatv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.fragment.TutorialFragment;
import com.valtavo.matkatv.util.TutorialContract;
import com.valtavo.matkatv.util.TutorialItem;
import com.valtavo.matkatv.util.TutorialPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the slides given as the "tutorial_items" extra. Once shown, the tutorial is not
 * opened again at start-up.
 */
public class TutorialActivity extends AppCompatActivity implements TutorialContract.View {

    private ViewPager pager;
    private Button skipButton;
    private Button nextButton;
    private TutorialContract.UserActionsListener presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ((App) getApplication()).settings.setTutorialShown(true);

        pager = findViewById(R.id.tutorial_pager);
        skipButton = findViewById(R.id.tutorial_skip_button);
        nextButton = findViewById(R.id.tutorial_next_button);
        presenter = new TutorialPresenter(this, this);

        skipButton.setOnClickListener(v -> presenter.doneOrSkipClick());
        nextButton.setOnClickListener(v -> presenter.nextClick());
        pager.setPageTransformer(false, (page, position) -> presenter.transformPage(page, position));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.onPageSelected(position);
            }
        });

        ArrayList<TutorialItem> items = getIntent().getParcelableArrayListExtra("tutorial_items");
        presenter.loadViewPagerFragments(items != null ? items : new ArrayList<>());
    }

    @Override
    public void showEndTutorial() {
        finish();
    }

    @Override
    public void showNextTutorial() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    @Override
    public void showDoneButton() {
        skipButton.setText(R.string.tutorial_done);
        nextButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSkipButton() {
        skipButton.setText(R.string.tutorial_skip);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setViewPagerFragments(List<TutorialFragment> fragments) {
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        findViewById(R.id.tutorial_root).setBackgroundColor(backgroundColor);
    }
}
