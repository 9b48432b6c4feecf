package com.bririren.framework;

import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.EntityMapper;

/**
 * Drives the handlers of applications the program does not hold: a master view over blocks as
 * such an application would build them, for ADMIN at org 01, location 01.
 */
public final class HandlerViews {

    /**
     * Loads every row of the table of the block's class into a root block, ordered by REC_KEY; a
     * sub-block gets no rows.
     */
    public static class TableRowsDBT extends DatabaseBufferingThread {

        public TableRowsDBT(Block block) {
            super(block);
        }

        @Override
        public void setup() {
            if (getBlock().getParentBlock() == null) {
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
     * The context an importer gives the rows it loads.
     */
    public static ValueContext importer(Integer loadType) {
        return new NamedValueContext(Importer.CONTEXT_NAME_IMPORTER, valueId -> "loadFromSystemClipboard".equals(valueId) ? loadType : null);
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
