package com.qihoo.gamecenter.sdk.pay.component;

/**
 * A pay view that builds its content for a layout mode (e.g. 0, or 65281/65282 for the
 * landscape/portrait screens) once it has been created.
 */
public interface Initializable {
    void initialize(int resourceId);
}
