/*
 * Walks the festival path from a day plan to the festival page and its image viewer, ending with
 * saving an image. planOnFestivalDay reads the festival list straight from the server and keeps
 * its first entry in festival. openFestival and both tests compare the screens against that entry,
 * so it must run before the field is read. Started activities are taken as intents from the
 * shadows and built by hand. Each step settles or waits on the main thread before the next screen
 * is inspected.
 */
package vlor.net.airing.plan;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import vlor.net.airing.AppPaths;
import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.plan.activity.FestivalActivity;
import vlor.net.airing.view.plan.activity.FestivalImgActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.contract.PlanContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FestivalTest {
    private FestivalInfo festival;

    private PlanActivity planOnFestivalDay() throws Exception {
        // Reads the first page (offset 0, up to 50 entries). all.get(0) throws if the server has
        // no festivals.
        List<FestivalInfo> all = ServiceFactory.create(ArrangeApi.class).getFestivals(0, 50).execute().body().data;
        festival = all.get(0);
        // the first visit pulls the festivals, a later visit of the day lists its festival row
        Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), festival.date)).setup();
        // The second PlanActivity is built only once the manager holds the day's festivals, so its
        // list includes the festival row from its first layout.
        TestServer.waitFor(() -> !ArrangeManager.getInstance().getFestivals(festival.date).isEmpty(), 5000);
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), festival.date)).setup().get();
        TestServer.settle(300);
        return plan;
    }

    private FestivalActivity openFestival() throws Exception {
        PlanActivity plan = planOnFestivalDay();
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        // The festival row is expected as the list's first child, and its title must match the
        // server entry.
        View row = list.getChildAt(0);
        assertEquals(festival.title, ((TextView) row.findViewById(R.id.tv_festival)).getText().toString());
        Editor.tap(row.findViewById(R.id.lLayout_festival));
        // The tap only records the started intent; the festival page is built from it here.
        Intent intent = shadowOf(plan).getNextStartedActivity();
        FestivalActivity page = Robolectric.buildActivity(FestivalActivity.class, intent).setup().get();
        TestServer.settle(300);
        return page;
    }

    @Test
    public void festivalRowOpensItsPage() throws Exception {
        FestivalActivity page = openFestival();
        // find searches the appbar's whole tree for a TextView whose text equals the title
        // exactly.
        assertTrue(PlanFixtures.find(page.findViewById(R.id.appbar), festival.title) != null);
        assertEquals(festival.text, ((TextView) page.findViewById(R.id.tv_festival)).getText().toString());
        ViewPager pager = page.findViewById(R.id.auto_viewpager);
        // The pager has one page for each detail of the festival.
        assertEquals(festival.details.size(), pager.getAdapter().getCount());

        Editor.tap(pager.getChildAt(0));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(FestivalImgActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void festivalImageIsSavedOnLongPress() throws Exception {
        // The storage permissions are granted before any screen is built, so that saving the image
        // can write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FestivalActivity page = openFestival();
        Editor.tap(((ViewPager) page.findViewById(R.id.auto_viewpager)).getChildAt(0));
        FestivalImgActivity images = Robolectric.buildActivity(FestivalImgActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager pager = images.findViewById(R.id.auto_viewpager);
        // the image loads from the server, then a long press offers to save it
        TestServer.waitFor(() -> pager.getChildAt(0).performLongClick(), 5000);
        PlanFixtures.clickInDialog("保存图片");
        TestServer.waitFor(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The save directory must hold at least one file after the success toast.
        assertTrue(new File(AppPaths.IMAGE_SAVE_DIR).list().length > 0);
    }
}
