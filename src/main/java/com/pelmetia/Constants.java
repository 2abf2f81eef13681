package com.pelmetia;

public final class Constants {

    /** Id of the "no watermark" entry; Parse object ids and generated ids never take it. */
    public static final String NO_WATERMARK_ID = "none";

    private Constants() {
    }
}
