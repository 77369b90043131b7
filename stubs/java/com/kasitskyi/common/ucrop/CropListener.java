// Stand-in for the maker's common library (com.kasitskyi.common.ucrop): receives the chosen crop.
package com.kasitskyi.common.ucrop;

public abstract class CropListener {
    public abstract void onCropped(int left, int top, int width, int height, float angle);
}
