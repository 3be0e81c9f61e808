package app.util.functional;

import androidx.activity.o_2;

import app.util.internal.ObjectUtils;

import java.io.Serializable;

public final class LazyValue implements Serializable {
    public o_2 initializer;
    public volatile Object cachedValue;
    public final Object lock;

    public LazyValue(o_2 initializer) {
        this.initializer = initializer;
        this.cachedValue = UnitSentinel.UNINITIALIZED_VALUE;
        this.lock = this;
    }

    /**
     * Uses double-checked locking. The volatile read returns quickly once the value is set, and
     * the recheck under the lock runs the initializer at most once. The initializer is dropped
     * afterwards.
     */
    public final Object getValue() {
        Object obj = this.cachedValue;
        UnitSentinel unitSentinel = UnitSentinel.UNINITIALIZED_VALUE;
        if (obj != unitSentinel) {
            return obj;
        } else {
            synchronized (this.lock) {
                obj = this.cachedValue;
                if (obj == unitSentinel) {
                    o_2 invoker = this.initializer;
                    ObjectUtils.requireNonNull(invoker);
                    obj = invoker.a();
                    this.cachedValue = obj;
                    this.initializer = null;
                }
                return obj;
            }
        }
    }

    @Override
    public final String toString() {
        // Does not force initialization.
        return this.cachedValue != UnitSentinel.UNINITIALIZED_VALUE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
