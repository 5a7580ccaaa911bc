package com.syneno.photoanimator;

import android.graphics.ImageDecoder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's native graphics can't decode an image from a file descriptor, which is how
 * ImageView.setImageURI reads a file Uri; this has it decode the file as a stream, which
 * Robolectric can, as a phone would decode the descriptor.
 */
@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", minSdk = 28)
public class FileUriImageDecoderShadow {
    /**
     * source is the shadowed ContentResolverSource itself, which holds the file Uri.
     */
    @RealObject
    private ImageDecoder.Source source;

    @Implementation
    protected ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        // mUri is a private platform field read by reflection, so renaming it breaks this shadow.
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        // The arguments are the file stream, true so the decoder closes that stream,
        // preferAnimation as asked, and the original source.
        return ReflectionHelpers.callStaticMethod(ImageDecoder.class, "createFromStream",
                ClassParameter.from(InputStream.class, new FileInputStream(uri.getPath())),
                ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, preferAnimation),
                ClassParameter.from(ImageDecoder.Source.class, source));
    }
}
