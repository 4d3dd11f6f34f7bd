package com.torvavel;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: with the content-server stand-in running, launches the app from its
 * launcher activity, taps the view-quote button and prints what the quotes screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        QuoteActivity quotes = AppTestBase.launchToQuotes().get();
        ViewPager pager = quotes.findViewById(R.id.viewPager);
        View page = AppTestBase.shownPage(pager);
        System.out.println("title: " + ((TextView) quotes.findViewById(R.id.top_title)).getText());
        System.out.println("date:  " + ((TextView) quotes.findViewById(R.id.date)).getText());
        System.out.println("quote: " + ((TextView) page.findViewById(R.id.text_item)).getText());
    }
}
