/*
 * Runs every Robolectric test with a class loader that leaves org.apache.http classes to the test
 * classpath instead of Robolectric's copies.
 */
package com.soltato.reader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of all Robolectric tests: android-all holds its own old copies of some
 * org.apache.http classes, so the app's HttpClient comes from the httpclient/httpcore jars instead.
 */
public class ReaderTestRunner extends RobolectricTestRunner {

    public ReaderTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The package rule makes Robolectric's loader pass every org.apache.http class to the
        // parent loader, which finds them in the httpclient and httpcore jars; SSLSocketFactory is
        // named on its own as well.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
