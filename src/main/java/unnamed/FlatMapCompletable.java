/*
 * Maps each upstream item to a CompletableSource, subscribes to each one as it arrives, and
 * signals downstream once the upstream and every subscribed inner source have finished. The
 * observer's own AtomicInteger counts the active parties: 1 for the upstream plus one per inner
 * source. Whichever party brings the count to 0 emits the terminal signal. Errors collect in an
 * AtomicThrowable, and delayErrors decides whether the first error ends everything or waits for
 * the rest.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapCompletable extends Completable {
    public final Function mapper;
    public final boolean delayErrors;
    public final a82 source;

    public FlatMapCompletable(a82 source, Function mapper, boolean delayErrors) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // Each subscription gets a fresh FlatMapCompletableObserver carrying the downstream
        // observer, the mapper and the error mode.
        this.source.c(new FlatMapCompletable.FlatMapCompletableObserver(observer, this.mapper, this.delayErrors));
    }

    public static final class FlatMapCompletableObserver extends AtomicInteger implements Disposable, Observer {
        public final CompletableObserver downstream;
        public final AtomicThrowable errors;
        public final Function mapper;
        public final boolean delayErrors;
        public final yw set;
        public Disposable upstream;
        public volatile boolean disposed;

        public FlatMapCompletableObserver(CompletableObserver observer, Function mapper, boolean delayErrors) {
            this.downstream = observer;
            this.mapper = mapper;
            this.delayErrors = delayErrors;
            this.errors = new AtomicThrowable();
            this.set = new yw();
            // The count starts at 1 for the upstream. For example, with two mapped items the count
            // rises to 3. The upstream completing brings it to 2, and the two inners bring it to 1
            // and then 0, which sends onComplete downstream.
            this.lazySet(1);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second upstream subscription, and downstream receives this
            // observer as its Disposable.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }

        }

        @Override
        public void onNext(Object t) {
            CompletableSource c;
            try {
                c = (CompletableSource) ObjectHelper.requireNonNull(this.mapper.apply(t), "The mapper returned a null CompletableSource");
            } catch (Throwable e) {
                // A mapper failure cancels the upstream and is routed through onError, which also
                // uses up the upstream's slot in the counter.
                Exceptions.throwIfFatal(e);
                this.upstream.dispose();
                this.onError(e);
                return;
            }

            // The counter is raised before subscribing, so an inner that completes synchronously
            // inside subscribe cannot drive the count to 0 while the upstream is still active.
            this.getAndIncrement();
            FlatMapCompletable.FlatMapCompletableObserver.InnerObserver inner = new FlatMapCompletable.FlatMapCompletableObserver.InnerObserver();
            if (!this.disposed && this.set.a(inner)) {
                c.subscribe(inner);
            }

        }

        @Override
        public void onError(Throwable e) {
            // addThrowable returns false once the errors have been terminated, meaning a terminal
            // signal was already sent, so a late error goes to RxJavaPlugins.onError instead.
            if (this.errors.addThrowable(e)) {
                // With delayErrors, an error counts like a completion, and downstream receives the
                // combined errors only when the last party finishes.
                if (this.delayErrors) {
                    if (this.decrementAndGet() == 0) {
                        e = this.errors.terminate();
                        this.downstream.onError(e);
                    }
                } else {
                    // Everything is disposed first. getAndSet(0) lets only a caller that still
                    // sees a positive count emit, so later errors find 0 and downstream gets a
                    // single terminal signal.
                    this.dispose();
                    if (this.getAndSet(0) > 0) {
                        e = this.errors.terminate();
                        this.downstream.onError(e);
                    }
                }

            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (this.decrementAndGet() == 0) {
                // In delayErrors mode the errors held back are delivered here in place of
                // completion.
                Throwable ex = this.errors.terminate();
                if (ex != null) {
                    this.downstream.onError(ex);
                } else {
                    this.downstream.onComplete();
                }
            }

        }

        @Override
        public void dispose() {
            // The flag is set before disposing so that onNext stops subscribing new inner sources.
            this.disposed = true;
            this.upstream.dispose();
            this.set.d();
        }

        @Override
        public boolean isDisposed() {
            // Disposal is reported from the upstream alone.
            return this.upstream.isDisposed();
        }

        public void innerError(FlatMapCompletable.FlatMapCompletableObserver.InnerObserver inner, Throwable e) {
            // set.c is passed the inner first, then the outer onError handles the failure, so an
            // inner error follows the same counting rules as an upstream one.
            this.set.c(inner);
            this.onError(e);
        }

        public void innerComplete(FlatMapCompletable.FlatMapCompletableObserver.InnerObserver inner) {
            this.set.c(inner);
            this.onComplete();
        }

        /**
         * Each inner holds its own Disposable in the AtomicReference and reports its outcome to
         * the enclosing observer.
         */
        public final class InnerObserver extends AtomicReference implements CompletableObserver, Disposable {

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.h(this, d);
            }

            @Override
            public void onError(Throwable e) {
                FlatMapCompletableObserver.this.innerError(this, e);
            }

            @Override
            public void onComplete() {
                FlatMapCompletableObserver.this.innerComplete(this);
            }

            @Override
            public void dispose() {
                DisposableHelper.dispose(this);
            }

            @Override
            public boolean isDisposed() {
                return DisposableHelper.isDisposed((Disposable) this.get());
            }
        }
    }
}
