/*
 * Holds the channel and call options behind a client stub, and rejects either one when it is null
 * at construction. Options are never changed in place. A variant, such as one with a deadline, is
 * built by asking the subclass's newStub for a fresh stub over the same channel with the new
 * options.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import io.grpc.CallOptions;

public abstract class AbstractStub {
    public final CallOptions callOptions;
    public final Channel channel;

    public abstract AbstractStub newStub(Channel channel, CallOptions callOptions);

    public interface StubFactory {
        AbstractStub newStub(Channel channel, CallOptions callOptions);
    }

    public AbstractStub(Channel channel, CallOptions callOptions) {
        this.channel = (Channel) Checks.checkNotNull(channel, "channel");
        this.callOptions = (CallOptions) Checks.checkNotNull(callOptions, "callOptions");
    }

    public final Channel getChannel() {
        return this.channel;
    }

    public final CallOptions getCallOptions() {
        return this.callOptions;
    }

    public final AbstractStub withDeadlineAfter(long duration, TimeUnit unit) {
        // The deadline is measured from this call, and the receiving stub keeps its own options.
        return newStub(this.channel, this.callOptions.withDeadlineAfter(duration, unit));
    }
}
