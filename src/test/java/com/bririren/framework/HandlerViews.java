package com.bririren.framework;

import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.EntityMapper;

/**
 * Drives the handlers of applications the program does not hold: a master view over blocks as
 * such an application would build them, for ADMIN at org 01, location 01.
 */
public final class HandlerViews {

    /**
     * The query of the rows of a class that has no table.
     */
    public static final java.util.Map<Class<?>, String> ROWS = new java.util.HashMap<>();

    /**
     * Loads the rows of the block's class (ROWS), or every row of its table into a root block,
     * ordered by REC_KEY, and none into a sub-block.
     */
    public static class TableRowsDBT extends DatabaseBufferingThread {

        public TableRowsDBT(Block block) {
            super(block);
        }

        @Override
        public void setup() {
            preparedStatementSQL = ROWS.get(getEffectiveTemplateClass());
            if (preparedStatementSQL == null && getBlock().getParentBlock() == null) {
                preparedStatementSQL = "SELECT * FROM " + EntityMapper.getTableName(getEffectiveTemplateClass()) + " ORDER BY REC_KEY";
            }
        }
    }

    public static ApplicationHome home(String appCode) {
        return new ApplicationHome(appCode, "eng", "01", "01", "ADMIN");
    }

    /**
     * The view of a master of the root block for the home, with the security control (or null).
     */
    public static CompoundView masterView(ApplicationHome applicationHome, SecurityControl securityControl, Block rootBlock) {
        Master master = new Master(rootBlock);
        master.addValueContext(applicationHome);
        master.setSecurityControl(securityControl);
        return (CompoundView) MasterViewBuilder.buildMasterView(master, null);
    }

    /**
     * A context of the name that holds one value, like that an importer gives the rows it loads.
     */
    public static ValueContext context(String contextName, String valueId, Object value) {
        return new NamedValueContext(contextName, id -> valueId.equals(id) ? value : null);
    }

    /**
     * Runs an update on the database, e.g. to put a setting in.
     */
    public static int execute(String sql, Object... parameters) throws java.sql.SQLException {
        try (java.sql.PreparedStatement statement = com.bririren.persistence.LocalPersistence.getSharedConnection().prepareStatement(sql)) {
            EntityMapper.bind(statement, parameters);
            return statement.executeUpdate();
        }
    }

    private HandlerViews() {
    }
}
