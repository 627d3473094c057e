package com.belmedor.fushunxing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries a few old org.apache.http classes (AllowAllHostnameVerifier, SSLSocketFactory,
 * HttpParams...) and the sandbox prefers them over httpclient 4.5's. Leave org.apache.http to the
 * normal class path so httpclient 4.5 sees only its own classes.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Robolectric's sandbox cache compares classesToNotAcquire but not packagesToNotAcquire:
                // name one class too so this config never shares a sandbox with the default one
                .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier")
                .build();
    }
}
