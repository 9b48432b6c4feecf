package com.solrolin.app.usernoadmin;

import com.solrolin.app.user.EpUserKeyLogDefaultsApplier;

/**
 * Defaults for a new key log row of the selected user, as USER gives them.
 */
public class EpUserKeyLogDtlDefaultsApplier extends EpUserKeyLogDefaultsApplier {
}
