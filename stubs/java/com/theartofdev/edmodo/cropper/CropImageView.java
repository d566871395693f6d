// Stands in for Android-Image-Cropper's CropImageView options (com.theartofdev.edmodo:android-image-cropper, not served).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum RequestSizeOptions { NONE, RESIZE_EXACT }

    public enum CropShape { RECTANGLE, OVAL }
}
