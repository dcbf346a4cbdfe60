/*
 * Returns one-element iterators of hard-wired coroutine service objects: an Android main
 * dispatcher factory and an Android exception pre-handler. Each call builds fresh instances, and
 * any construction failure surfaces as ServiceConfigurationError, as a ServiceLoader lookup would
 * report it.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

// 代替 ServiceLoader 直接提供协程的服务实现
public final class CoroutineServiceLoader {
    public static Iterator mainDispatcherFactories() {
        try {
            return Arrays
                    .asList(new MainDispatcherFactory[]{
                            new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            // Keeps the original throwable as the cause so callers see the real failure.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator exceptionHandlers() {
        try {
            // The iterator always yields exactly one handler, never zero.
            return Arrays
                    .asList(new CoroutineExceptionHandler[]{
                            new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
