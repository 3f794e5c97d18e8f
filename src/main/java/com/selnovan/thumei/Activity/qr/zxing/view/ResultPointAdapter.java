package com.selnovan.thumei.Activity.qr.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Adapter so that you can pass a ViewfinderView as a ResultPointCallback
 */
public final class ResultPointAdapter implements ResultPointCallback {

    private final ViewfinderView view;

    public ResultPointAdapter(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.addResultPoint(point);
    }
}
