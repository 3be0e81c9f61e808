/*
 * Implements compare-and-set and ordered-write operations on Task and Waiter objects through five
 * reflective field updaters supplied at construction, so the updaters passed in fix which fields
 * each method touches. setNext and setThread make lazySet writes on a Waiter through the next and
 * thread updaters. casState, casObject and casNext compare-and-set fields of a Task through the
 * state, object and head updaters. The remaining hooks do nothing: isReady always returns false,
 * the two setters ignore their argument and both wrap methods return their input unchanged.
 */
package app.util;

import android.text.InputFilter;
import android.text.method.TransformationMethod;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends MediaUtils {

    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;

    @Override
    public final void setNext(Waiter obj, Waiter val) {
        // lazySet is an ordered store: it is not reordered with earlier writes, but other threads
        // may see it later than they would see a volatile write.
        this.nextUpdater.lazySet(obj, val);
    }

    @Override
    public final void setThread(Waiter obj, Thread val) {
        this.threadUpdater.lazySet(obj, val);
    }

    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater objectUpdater;

    public AtomicUpdaters(
            AtomicReferenceFieldUpdater threadUpdater,
            AtomicReferenceFieldUpdater nextUpdater,
            AtomicReferenceFieldUpdater headUpdater,
            AtomicReferenceFieldUpdater stateUpdater,
            AtomicReferenceFieldUpdater objectUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.stateUpdater = stateUpdater;
        this.objectUpdater = objectUpdater;
    }

    @Override
    public final boolean casState(Task task, Outcome expect, Outcome update) {
        AtomicReferenceFieldUpdater su;
        // Retries while a re-read of the field still equals expect, so false is returned only
        // after a different value has been observed in the field.
        do {
            su = stateUpdater;
            if (su.compareAndSet(task, expect, update))
                return true;
        } while (su.get(task) == expect);
        return false;
    }

    @Override
    public final boolean casObject(Task task, Object expect, Object update) {
        AtomicReferenceFieldUpdater u;
        do {
            u = objectUpdater;
            if (u.compareAndSet(task, expect, update))
                return true;
        } while (u.get(task) == expect);
        return false;
    }

    @Override
    public final boolean casNext(Task task, Waiter expect, Waiter update) {
        AtomicReferenceFieldUpdater hu;
        do {
            hu = headUpdater;
            if (hu.compareAndSet(task, expect, update))
                return true;
        } while (hu.get(task) == expect);
        return false;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void setLocked(boolean b) {
    }

    @Override
    public final void setSignalled(boolean value) {
    }

    @Override
    public final TransformationMethod wrapTransformation(TransformationMethod method) {
        return method;
    }

    @Override
    public final InputFilter[] wrapFilters(InputFilter[] inputFilterArr) {
        return inputFilterArr;
    }

}
