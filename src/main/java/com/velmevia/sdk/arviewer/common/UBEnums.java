/*
 * Groups the SDK's shared enums. Most constants carry a fixed string, or a numeric code with a
 * message, set once in the constructor and read through final getters. The rest are plain markers
 * with no data.
 */
package com.velmevia.sdk.arviewer.common;

public final class UBEnums {
    public enum AssetMode {
        /**
         배치 전에 preview (ex: 평면인식시에만 asset data를 load)
         */
        MODE_ASSET_PREVIEW,
        /**
         배치 후에 실제 배치되는 모델 (ex: 보여지면서 처리되는 asset data의 load)
         */
        MODE_ASSET_PLANED,
        /**
         preview + planed의 수행
        */
        MODE_ASSET_COMBINED
    }

    /**
     * getValue returns a short lowercase token that can differ from the constant name; for example
     * VIEWRENDERABLE_VECTOR_RETICLE gives "vector_reticle".
     */
    public enum BehaviorMode {
        ORIGINAL("original"),
        VIEWRENDERABLE_RETICLE("reticle"),
        VIEWRENDERABLE_VECTOR_RETICLE("vector_reticle"),
        RULER("ruler"),
        MEASURE("measure"),
        COVER("cover");

        /**
         * Final and assigned only in the constructor, so each constant's token never changes.
         */
        private final String value;


        BehaviorMode(String value) {
            this.value = value;
        }

        public final String getValue(){
            return this.value;
        }
    }

    /**
     * Each value is the lowercase form of the constant name, so QueryKey.WHERE.getValue() yields
     * "where".
     */
    public enum QueryKey {
        INCLUDE("include"),
        ORDER("order"),
        WHERE("where"),
        ATTRIBUTES("attributes"),
        LIMIT("limit"),
        CUSTOM("custom");

        private final String value;

        QueryKey(String value) {
            this.value = value;
        }

        public final String getValue() {return this.value;}
    }

    /**
     * Ids are held as strings, so comparisons must use equals on text; ITEM is "2", not the number
     * 2.
     */
    public enum BaseCategoryCode {
        SPACE( "204"),
        ITEM( "2"),
        FINISHES("202");

        private final String id;

        BaseCategoryCode( String id) {
            this.id = id;
        }

        public final String getId(){
            return id;
        }
    }

    public enum FindPlaneMode {
        ALL("all"), HORIZONTAL("horizontal"), VERTICAL("vertical"), NONE("none");
        private final String value;
        FindPlaneMode(String value) {
            this.value = value;
        }
        public final String getValue() { return this.value; }
    }

    public enum ModelFileFormat {
        /**
         * SFB is the only format, so getValue always returns "sfb".
         */
        SFB("sfb");
        private final String value;
        ModelFileFormat(String value) {
            this.value = value;
        }
        public final String getValue() { return this.value; }
    }

    public enum FigureSizeLabelType {
        /**
         * Values are label names made from the dimension plus "Label", such as "widthLabel" for
         * WIDTH.
         */
        WIDTH("widthLabel"), HEIGHT("heightLabel"), DEPTH("depthLabel");

        private final String value;
        FigureSizeLabelType(String value) {
            this.value = value;
        }
        public final String getValue() {return this.value;}
    }

    public enum FigureSphereDirectionType {
        /**
         * Each short constant name maps to a spelled-out corner; for example DIRECTION_BR maps to
         * "BottomRight".
         */
        DIRECTION_TL("TopLeft"), DIRECTION_TR("TopRight"), DIRECTION_BL("BottomLeft"), DIRECTION_BR("BottomRight");
        private final String value;
        FigureSphereDirectionType(String value) {
            this.value = value;
        }
        public final String getValue() {return this.value;}
    }

    /**
     * Codes run from 10000 to 10008 in declaration order, one per constant, each paired with an
     * English message.
     */
    public enum GuideTrackingState {
        Noraml(10000, "The AR session is tracking the surface."),
        BadState(10001, "The session is unavailable state."),
        CameraUnavailable(10002, "Camera position tracking is not available."),
        ExcessiveMotion(10003, "The device is moving too fast for accurate image-based position tracking."),
        InsufficientFeatures(10004, "The scene visible to the camera doesn\'t contain enough distinguishable features for image-based position tracking."),
        InsufficientLight(10005, "The scene visible to the camera doesn\'t contain enough lighting conditions."),
        TooFarTrackable(10006, "The device is too far to tracking the surface."),
        TooCloseTrackable(10007, "The device is too close to tracking the surface."),
        InsufficientVertical(10008, "The wall is find tracking not quickly");
        private final int code;
        private final String message;
        GuideTrackingState(int code, String message) {
            this.code = code;
            this.message = message;
        }
        public final int getCode() { return this.code; }
        public final String getMessage() {return this.message; }
    }

    /**
     * Plain markers without values, so only the constant name and ordinal identify them.
     */
    public enum MEASURE_STATE{ NONE, MEASURE_START, MEASURE_END, MEASURE_FINISH}

    public enum PreviewFindPlaneMode { INIT, FIND, NONE }

    public enum LIGHT_DIRECTION {DOWN}

    /**
     * Codes run from 40000 for UNKNOWN to 40008 for ASSET_INFO_INVALID, each with a fixed English
     * description; getCode and getDescription expose them.
     */
    public enum ErrorCode {
        UNKNOWN(40000, "Unknown error"),
        DOWNLOAD(40001, "Error while downloading"),
        RENDERABLE_BUILD(40002, "Error while model rendering"),
        STYLE_CHANGE(40003, "Error while style change"),
        ASSET_UUID_NULL(40004, "AssetUUID is null"),
        ASSET_FORMAT_SIGNED_URL_NULL(40005, "AssetFormat signed_url is null"),
        ASSET_STYLE_NULL_OR_EMPTY(40006, "AssetStyle is null or empty"),
        NOT_VALID_CONTENT_TYPE(40007, "File Content-Type is not file type"),
        ASSET_INFO_INVALID(40008, "AssetInfo is invalid state");

        private final int code;
        private final String description;
        ErrorCode(int code, String description) {
            this.code = code;
            this.description = description;
        }
        public final int getCode() {return this.code;}
        public final String getDescription() {return this.description;}
    }

    /**
     * Plain status markers: NONE plus one each for download, renderable load and style set.
     */
    public enum FIGURE_LOAD_MANAGER_STATUS { NONE, ON_DOWNLOAD, ON_RENDERABLE_LOAD, ON_SET_STYLE}
}
