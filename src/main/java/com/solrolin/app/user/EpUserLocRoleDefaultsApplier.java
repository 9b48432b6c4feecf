package com.solrolin.app.user;

/**
 * Sets a new EpUserLocRole's userId from the selected user (the EpUser value context found in
 * initialize); without that context, userId keeps the database default.
 */
public class EpUserLocRoleDefaultsApplier extends EpUserDetailDefaultsApplier {
}
