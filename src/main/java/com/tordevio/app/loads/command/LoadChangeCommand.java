package com.tordevio.app.loads.command;

import com.tordevio.sdk.loads.Load;

/**
 * A change the driver makes to a load: it carries what the change needs, names itself for the
 * backend, and applies itself to a load.
 */
public abstract class LoadChangeCommand {
    /**
     * The change's name, such as "add_stop".
     */
    public abstract String getCommand();

    /**
     * Applies the change to the load; stopNumber is the stop changed, null for a new one, and
     * uuid the change's own id.
     */
    public abstract void apply(Load load, Long stopNumber, String uuid);
}
