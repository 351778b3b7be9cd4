package com.callatro.thesky.service;

import javax.microedition.khronos.opengles.GL;

/**
 * An interface for wrapping GL objects.
 */
interface GLWrapper {

    /**
     * Wraps a GL interface.
     * 
     * @param gl a GL interface that will be wrapped.
     * @return either the input argument or another GL object that wraps the input argument.
     */
    GL wrap(GL gl);
}
