/*
 * Tests the browsing screens: the Dashboard's list of heads, and CategoryMain and Category screens
 * that go down through sub-categories to a VideoList. It also covers the no-video block with its
 * plan buttons, today's lectures, the share button on each screen, and adapters that rebind a
 * recycled row. Robolectric does not launch started activities, so each step opens the next screen
 * with the intent the previous one started, or with one built by hand. Assertions compare shown
 * texts with the data BackendServer serves and with the fields it recorded.
 */
package com.cyvania.pathfinderacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvania.pathfinderacademy.Adapter.CategoryAdapter;
import com.cyvania.pathfinderacademy.Adapter.HeadAdapter;
import com.cyvania.pathfinderacademy.Model.CategoryListModel;
import com.cyvania.pathfinderacademy.Model.HeadListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends AppTestSupport {

    /**
     * Fails with a NullPointerException if the activity has started nothing.
     */
    static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void startListsTheHeadsAndOpensTodaysLectures() {
        Dashboard dashboard = open(Dashboard.class, new Intent());
        // One gethead request shows that opening the Dashboard loads its heads only once.
        assertEquals(Arrays.asList("Science", "Languages"), texts(rows(dashboard), R.id.categoryname));
        assertEquals(1, requestsTo("api/category/gethead").size());

        dashboard.findViewById(R.id.gototodaylecture).performClick();
        assertEquals(VideoTodayList.class.getName(), started(dashboard));
    }

    @Test
    public void headTapListsItsCategoriesAndCategoryTapsGoDownToTheVideos() {
        Dashboard dashboard = open(Dashboard.class, new Intent());
        row(dashboard, R.id.categoryname, "Science").performClick();
        // headId is carried as a string extra, so it is compared with "1" rather than an int.
        Intent head = nextStarted(dashboard);
        assertEquals("1", head.getStringExtra("headId"));

        CategoryMain main = open(CategoryMain.class, head);
        assertEquals("Science", text(main, R.id.categoryTopTitle));
        assertEquals(Arrays.asList("Mathematics", "Physics"), texts(rows(main), R.id.categoryname));
        // The headId extra reaches the server as the headid field.
        assertEquals("1", requestsTo("api/category/getcategorymain").get(0).get("headid"));

        row(main, R.id.categoryname, "Mathematics").performClick();
        Category depth1 = open(Category.class, nextStarted(main));
        assertEquals("Mathematics", text(depth1, R.id.categoryTopTitle));
        // At the first depth the subtitle is hidden and the description shows; at the second depth
        // the top category stays as title, the sub-category becomes the subtitle, and its intro
        // text shows.
        assertEquals(View.GONE, depth1.findViewById(R.id.categoryTopSubTitle).getVisibility());
        assertEquals("Mathematics course with lectures.", text(depth1, R.id.categoryTopDescription));

        row(depth1, R.id.categoryname, "Algebra").performClick();
        Category depth2 = open(Category.class, nextStarted(depth1));
        assertEquals("Mathematics", text(depth2, R.id.categoryTopTitle));
        assertEquals("Algebra", text(depth2, R.id.categoryTopSubTitle));
        assertEquals("Algebra intro.", text(depth2, R.id.categoryTopIntro));

        row(depth2, R.id.categoryname, "Linear Algebra").performClick();
        Category depth3 = open(Category.class, nextStarted(depth2));
        // The chapter count arrives after the list, so the test waits for the subtitle to end in
        // the count before comparing the full text.
        waitFor(() -> text(depth3, R.id.categoryTopSubTitle).endsWith("2"));
        assertEquals("Linear Algebra | Number of Chapters : 2", text(depth3, R.id.categoryTopSubTitle));

        // swipe to refresh asks the server again
        SwipeRefreshLayout refresh = depth3.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called as a swipe would call it; a second getcategory request for parent 12, after the
        // opening load, shows the list was asked for again.
        waitFor(() -> requestsTo("api/category/getcategory").stream().filter(r -> r.get("categoryparentid").equals("12")).count() == 2);

        // a category without sub-categories and with videos opens its video list
        row(depth3, R.id.categoryname, "Chapter 1").performClick();
        Intent videos = nextStarted(depth3);
        assertEquals(VideoList.class.getName(), videos.getComponent().getClassName());
        // The video list is given the top category's id, 10, not the chapter's.
        assertEquals("10", videos.getStringExtra("categoryMainId"));
        VideoList list = open(VideoList.class, videos);
        // The video count comes in its own answer, hence the wait for "videos" before comparing.
        waitFor(() -> text(list, R.id.categoryTopSubTitle).contains("videos"));
        assertEquals("Chapter 1 | 7 videos", text(list, R.id.categoryTopSubTitle));
        assertEquals("Mathematics", text(list, R.id.categoryTopTitle));

        // an empty category opens nothing
        row(depth3, R.id.categoryname, "Chapter 2").performClick();
        // Tapping a chapter with neither sub-categories nor videos starts no intent, so
        // nextStarted gives null.
        assertEquals(null, nextStarted(depth3));
    }

    @Test
    public void aCategoryWithoutVideosShowsTheNoVideoBlockAndItsButtons() {
        // Category 14 is served with no videos, so the screen shows the no-video block instead of
        // rows.
        VideoList list = open(VideoList.class, videoList("14"));
        waitFor(() -> list.findViewById(R.id.novideoblock).getVisibility() == View.VISIBLE);
        assertTrue(text(list, R.id.novideomsg).length() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.categoryTopDescription).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.gotodashboard).getVisibility());

        list.findViewById(R.id.gotoexperienceourlecture).performClick();
        ExperienceOurLecture demo = open(ExperienceOurLecture.class, nextStarted(list));
        // Both demo rows are titled "Lecture 1", so only the teacher line tells them apart.
        assertEquals(Arrays.asList("Lecture 1", "Lecture 1"), texts(rows(demo), R.id.videotitle));
        assertEquals(Arrays.asList("By Teacher One", "By Teacher Four"), texts(rows(demo), R.id.videoby));

        // logged out, the purchase-plan button asks for a login first, then the plan list
        list.findViewById(R.id.gotodashboard).performClick();
        // Logged out, the button starts Login with redirectTo set to AllPlanList instead of
        // opening the plan list.
        Intent login = nextStarted(list);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("AllPlanList", login.getStringExtra("redirectTo"));
    }

    @Test
    public void theNoVideoBlockHidesThePlanButtonsWhenAPlanIsActive() {
        logIn("student1", "pass1");
        VideoList list = open(VideoList.class, videoList("14"));
        waitFor(() -> list.findViewById(R.id.novideoblock).getVisibility() == View.VISIBLE);
        // With student1's plan active, both plan buttons become INVISIBLE, which keeps their space
        // in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.gotoexperienceourlecture).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.gotodashboard).getVisibility());

        // fnMyPlan is called directly with a null View, as the layout's click handler would call
        // it.
        list.fnMyPlan(null);
        assertEquals(AllPlanList.class.getName(), started(list));
    }

    @Test
    public void todaysLecturesListTheSessionsOfTodayOrTheNoVideoBlock() throws Exception {
        logIn("student2", "pass2");
        VideoTodayList today = open(VideoTodayList.class, new Intent());
        // For student2 the served data holds a session today for Lecture 2 only.
        assertEquals(Arrays.asList("Lecture 2"), texts(rows(today), R.id.videotitle));
        assertEquals("Today's lecture", text(today, R.id.categoryTopTitle));

        // no session today: the server's message, the plan buttons still offered
        BackendServer.data().getJSONArray("videos").getJSONObject(1).getJSONObject("start").put("days", 1);
        VideoTodayList none = open(VideoTodayList.class, new Intent());
        waitFor(() -> none.findViewById(R.id.novideoblock).getVisibility() == View.VISIBLE);
        assertTrue(text(none, R.id.novideomsg).length() > 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.gotodashboard).getVisibility());
    }

    /**
     * Builds the extras VideoList reads: the category to list, the fixed name "Chapter", and
     * Mathematics with id 10 as the top category.
     */
    static Intent videoList(String categoryId) {
        return new Intent().putExtra("categoryId", categoryId).putExtra("categoryName", "Chapter")
                .putExtra("categoryDescription", "").putExtra("categoryMainTitle", "Mathematics")
                .putExtra("categoryMainId", "10");
    }

    /**
     * catpageno is passed as an int extra, unlike the string ids.
     */
    static Intent mathematics() {
        return new Intent().putExtra("categoryId", "10").putExtra("categoryMainTitle", "Mathematics")
                .putExtra("categoryMainId", "10").putExtra("categoryDescription", "").putExtra("catpageno", 1);
    }

    @Test
    public void everyScreenWithAShareButtonSharesTheApp() {
        logIn("student1", "pass1");
        // The player is built directly because lecture1 already names its class on the intent.
        Activity[] screens = {open(Category.class, mathematics()), open(VideoList.class, videoList("13")),
                open(VideoTodayList.class, new Intent()), open(AllPlanList.class, new Intent()),
                open(PlanDetails.class, PlanTest.planDetails()),
                Robolectric.buildActivity(VideoPlayerServer.class, PlayerTest.lecture1("lecture1.mp4")).setup().get()};
        for (Activity screen : screens) {
            screen.findViewById(R.id.share).performClick();
            Intent chooser = nextStarted(screen);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // Every share button must start a chooser wrapping ACTION_SEND whose text ends with
            // the app-share page and code ShareApp.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/app-share.html?code=ShareApp"));
        }
    }

    @Test
    public void aRecycledRowShowsTheIconAndSubheadingThatItsNewItemHas() {
        // The Dashboard only provides a context for the parent that inflates the rows.
        FrameLayout parent = new FrameLayout(open(Dashboard.class, new Intent()));
        CategoryAdapter categories = new CategoryAdapter(parent.getContext(), new ArrayList<>(Arrays.asList(
                new CategoryListModel("11", "Algebra", "", "", "", "", 0, 1),
                new CategoryListModel("12", "Geometry", "Shapes", "", "", "https://onlineclass.example/img/g.png", 0, 1))),
                "Mathematics", "10", 1);
        // One holder bound to item 0 and then item 1 mimics recycling: the second item has a
        // subheading and an icon URL, so both must show although the first bind had them empty.
        CategoryAdapter.CategoryViewHolder category = categories.onCreateViewHolder(parent, 0);
        categories.onBindViewHolder(category, 0);
        categories.onBindViewHolder(category, 1);
        assertEquals(View.VISIBLE, category.categorysubheading.getVisibility());
        assertEquals(View.VISIBLE, category.categoryicon.getVisibility());

        // The heads are bound in the same order, an empty icon first and then one with an icon.
        HeadAdapter heads = new HeadAdapter(parent.getContext(), new ArrayList<>(Arrays.asList(
                new HeadListModel("2", "Languages", ""), new HeadListModel("1", "Science", "https://onlineclass.example/img/s.png"))));
        HeadAdapter.CategoryViewHolder head = heads.onCreateViewHolder(parent, 0);
        heads.onBindViewHolder(head, 0);
        heads.onBindViewHolder(head, 1);
        assertEquals(View.VISIBLE, head.categoryicon.getVisibility());
    }
}
