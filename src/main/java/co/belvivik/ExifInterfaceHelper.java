package co.belvivik;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public final class ExifInterfaceHelper {
    public static ExifInterface create(File file) throws IOException {
        return new ExifInterface(file.getAbsolutePath()); // the path form reads on every Android version
    }

    public static void touch() {}
}
