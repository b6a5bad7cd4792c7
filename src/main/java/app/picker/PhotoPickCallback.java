package app.picker;

import com.meltabex.station01.entity.PhotoData;

import java.util.List;

/**
 * Progress of PhotoPicker processing the chosen photos.
 */
public interface PhotoPickCallback {
    void onStart();

    /** photos are the processed photos, with compressPath set where one was made. */
    void onSuccess(List<PhotoData> photos);

    void onError(Throwable error);
}
