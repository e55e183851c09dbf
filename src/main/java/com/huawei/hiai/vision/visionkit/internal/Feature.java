package com.huawei.hiai.vision.visionkit.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The request handed to the engine: the detector's configuration as JSON and the detect types.
 */
public class Feature {
    private String mParameters;
    private final List<Integer> mDetectTypes = new ArrayList<>();

    /**
     * Stored as given; null if never set.
     */
    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }

    /**
     * Duplicates are kept, in the order they were added.
     */
    public void addDetectType(int detectType) {
        mDetectTypes.add(detectType);
    }
}
