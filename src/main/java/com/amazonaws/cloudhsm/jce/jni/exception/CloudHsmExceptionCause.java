/*
 * Empty marker interface implemented by each cause enum, giving the base getters a common return
 * type.
 */
package com.amazonaws.cloudhsm.jce.jni.exception;

interface CloudHsmExceptionCause {
}
