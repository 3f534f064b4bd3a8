package com.lzy.imagepicker;

/**
 * Stand-in for the lzy image picker's ImagePicker settings (com.lzy.imagepicker, not served by the
 * registry): how many images one pick may return, and the result codes and extra keys of
 * ui.ImageGridActivity and ui.ImagePreviewDelActivity.
 */
public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static final ImagePicker INSTANCE = new ImagePicker();

    private int selectLimit = 9;
    private boolean crop;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** Kept as a setting only: the library crops in single-pick mode, and this picker always picks many. */
    public void setCrop(boolean crop) {
        this.crop = crop;
    }
}
