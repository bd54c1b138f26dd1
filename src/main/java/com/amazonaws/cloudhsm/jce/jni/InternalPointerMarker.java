/*
 * Single-value tag that package wrapper constructors take beside a raw native handle.
 */
package com.amazonaws.cloudhsm.jce.jni;

/*package*/ enum InternalPointerMarker {
    RAW_PTR,
}
