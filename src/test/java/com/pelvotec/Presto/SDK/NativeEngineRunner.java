/*
 * A Robolectric runner whose only change is the class loader configuration it builds for each test
 * method.
 */
package com.pelvotec.Presto.SDK;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric turns the native methods of the classes it instruments into methods that return
 * defaults; Presto is left as it is, so that its methods reach the engine's library (the
 * stand-in on java.library.path).
 */
public class NativeEngineRunner extends RobolectricTestRunner {

    public NativeEngineRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration for the method, so every other setting, and
        // every other class it instruments, stays as it was.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass(Presto.class.getName())
                .build();
    }
}
