package net.jaldatia.pangview;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jaldatia.pangview.model.ComicsDataModel;

/**
 * Starts the app on its host here, Robolectric: the launcher activity of the manifest with PangView
 * as its Application, and prints what its first screen shows. Run by the README's start command;
 * left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.freshApp(true);
        Activity activity = TestSupport.launch().get();
        TestSupport.modelReady();
        TestSupport.idle();

        Fragment screen = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        System.out.println("screen:  " + activity.getClass().getSimpleName() + " / " + screen.getClass().getSimpleName());
        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            items.append(i == 0 ? "" : " | ").append(drawer.getItem(i).getTitle());
        }
        System.out.println("drawer:  " + items);
        ComicsDataModel library = ComicsDataModel.getInstance();
        System.out.println("library: " + library.getItemCount() + " comics");
        for (int i = 0; i < library.getItemCount(); i++) {
            System.out.println("  " + library.getItem(i).getName() + "  " + (library.getItem(i).getCurrentPage() + 1)
                    + " / " + library.getItem(i).getEndPage());
        }
    }
}
