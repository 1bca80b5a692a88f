/*
 * Resolves the launcher activity from the manifest's launch intent instead of naming a class, so
 * the test follows whatever the manifest declares. The book list is read only after its adapter is
 * set, and the picture is taken from the window's decor view.
 */
package com.peldalor.loveenglish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.peldalor.loveenglish.bean.BookList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the phone's part and no more. AppTestCase starts the server stand-in and points the proxy
 * settings at it; this launches the manifest's launcher activity as a phone's launcher would, lets the home
 * tab load, prints the books that it lists and writes a picture of the screen to target/home.png.
 * The regular test run leaves it out: mvn test -Dtest=StartApp runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Context phone = RuntimeEnvironment.getApplication();
        Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        // launch is null if the manifest declares no launcher activity, and asSubclass throws if
        // the component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ListView books = activity.findViewById(R.id.mListView);
        waitFor(() -> books.getAdapter() != null);
        // A fixed two seconds of wall-clock time gives the list's pictures time to load before the
        // screen is drawn.
        long picturesDue = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > picturesDue);
        for (int i = 0; i < books.getCount(); i++) {
            // Each item is cast to BookList.DataEntity, so an adapter holding another type would
            // throw here.
            System.out.println(((BookList.DataEntity) books.getItemAtPosition(i)).getName());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which must be non-zero or createBitmap
        // throws. NATIVE graphics mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/home.png");
    }
}
