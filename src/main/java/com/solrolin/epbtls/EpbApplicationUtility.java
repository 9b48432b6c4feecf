package com.solrolin.epbtls;

import com.bririren.framework.ApplicationHome;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.swingx.JXTaskPane;

/**
 * Helpers shared by the applications.
 */
public final class EpbApplicationUtility {

    private static final Log LOG = LogFactory.getLog(EpbApplicationUtility.class);

    /**
     * The form in which passwords are stored: the SHA-1 digest of the text, in lower-case hex.
     */
    public static String getEncodedPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the beans to the local database in one transaction: the row with the bean's REC_KEY
     * is updated, or inserted when there is none.
     */
    public static boolean mergeOrPersistEntityBeanWithRecKey(List<Object> entityBeans) {
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            for (Object entityBean : entityBeans) {
                EntityMapper.merge(connection, entityBean);
            }
            connection.commit();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error merging", throwable);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * The first row of the query as a bean of the class, or null.
     */
    public static Object getSingleEntityBeanResult(Class<?> entityClass, String sql, List<?> parameters) {
        List<Object> beans = LocalPersistence.getResultList(entityClass, sql, parameters == null ? new Object[0] : parameters.toArray());
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Copies the home values of one variable into another.
     */
    public static void copyApplicationHomeVariable(ApplicationHomeVariable source, ApplicationHomeVariable destination) {
        destination.setHomeAppCode(source.getHomeAppCode());
        destination.setHomeCharset(source.getHomeCharset());
        destination.setHomeLocId(source.getHomeLocId());
        destination.setHomeOrgId(source.getHomeOrgId());
        destination.setHomeUserId(source.getHomeUserId());
    }

    public static void initializeApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable, String orgId, String locId, String charset,
            String userId, String appCode) {
        applicationHomeVariable.setHomeOrgId(orgId);
        applicationHomeVariable.setHomeLocId(locId);
        applicationHomeVariable.setHomeCharset(charset);
        applicationHomeVariable.setHomeUserId(userId);
        applicationHomeVariable.setHomeAppCode(appCode);
    }

    /**
     * Titles a frame or dialog with the app code and name, then the org and location it works in.
     */
    public static void setApplicationTitle(Container container, ApplicationHomeVariable applicationHomeVariable) {
        String title = BusinessUtility.getAppTitle(new ApplicationHome(applicationHomeVariable.getHomeAppCode(), applicationHomeVariable.getHomeCharset(),
                applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeOrgId(), applicationHomeVariable.getHomeUserId()))
                + " [" + applicationHomeVariable.getHomeOrgId() + "/" + applicationHomeVariable.getHomeLocId() + "]";
        if (container instanceof JInternalFrame) {
            ((JInternalFrame) container).setTitle(title);
        } else if (container instanceof Dialog) {
            ((Dialog) container).setTitle(title);
        } else if (container instanceof Frame) {
            ((Frame) container).setTitle(title);
        }
    }

    /**
     * Applies the user's UI preferences of a form application: a component whose name has the
     * preference "(name).visible=false" is hidden. They are kept, as the framework keeps them, in
     * (appConfigFolderPath)/epb/user/(user).(app code).properties.
     */
    public static void applyUiProperties(String userId, Container container) {
        if (!(container instanceof EpbApplication) || userId == null) {
            return;
        }
        File file = new File(new File(new File(System.getProperty("appConfigFolderPath", new File(System.getProperty("user.dir"), "appcfg").getPath()), "epb"),
                "user"), userId + "." + ((EpbApplication) container).getAppCode() + ".properties");
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception ex) {
            LOG.error("error loading " + file, ex);
            return;
        }
        applyVisibility(container, properties);
    }

    private static void applyVisibility(Container container, Properties properties) {
        for (Component component : container.getComponents()) {
            String visible = component.getName() == null ? null : properties.getProperty(component.getName() + ".visible");
            if (visible != null) {
                component.setVisible(Boolean.parseBoolean(visible));
            }
            if (component instanceof Container) {
                applyVisibility((Container) component, properties);
            }
        }
    }

    /**
     * A thin divider that lays the panes out while it is dragged.
     */
    public static void customizeSplitPane(JSplitPane splitPane) {
        splitPane.setDividerSize(5);
        splitPane.setContinuousLayout(true);
        splitPane.setBorder(null);
    }

    /**
     * Moves the panel into the task pane.
     */
    public static void assembleTaskPaneAndPanel(JXTaskPane taskPane, JPanel panel) {
        if (panel.getParent() != null) {
            panel.getParent().remove(panel);
        }
        taskPane.getContentPane().add(panel);
    }

    /**
     * The picture of a stock item scaled to the label: the file (launch path)/image/stk/(stk id)
     * .jpg, .png or .gif; null when there is none.
     */
    public static Icon getScaledStockImage(String stkId, JLabel target) {
        if (stkId == null || stkId.length() == 0) {
            return null;
        }
        File folder = new File(new File(EpbSharedObjects.getApplicationLaunchPath(), "image"), "stk");
        for (String extension : new String[]{".jpg", ".png", ".gif"}) {
            File file = new File(folder, stkId + extension);
            if (file.isFile()) {
                ImageIcon icon = new ImageIcon(file.getPath());
                int width = target.getWidth() > 0 ? target.getWidth() : icon.getIconWidth();
                int height = target.getHeight() > 0 ? target.getHeight() : icon.getIconHeight();
                double scale = Math.min((double) width / icon.getIconWidth(), (double) height / icon.getIconHeight());
                return new ImageIcon(icon.getImage().getScaledInstance(Math.max(1, (int) (icon.getIconWidth() * scale)),
                        Math.max(1, (int) (icon.getIconHeight() * scale)), Image.SCALE_SMOOTH));
            }
        }
        return null;
    }

    public static void copyParameters(Map<String, Object> source, Map<String, Object> destination) {
        if (source != null) {
            destination.putAll(source);
        }
    }

    /**
     * Assembles a query in Oracle syntax. A where item starting with a backspace character is a
     * condition written out; any other is a column compared by its operator ("=" when null) with
     * its value, written as a literal (null gives IS NULL).
     */
    public static String getAssembledSqlForOracle(String tableName, String[] selectItems, String[] whereItems, String[] whereOperators,
            Object[] whereValues, String[] groupByItems, String havingClause, String[] orderByItems, boolean[] ascendings) {
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", selectItems)).append(" FROM ").append(tableName);
        List<String> conditions = new ArrayList<String>();
        for (int i = 0; whereItems != null && i < whereItems.length; i++) {
            if (whereItems[i].startsWith("\b")) {
                conditions.add(whereItems[i].substring(1));
                continue;
            }
            String operator = whereOperators == null || whereOperators[i] == null ? "=" : whereOperators[i];
            Object value = whereValues == null ? null : whereValues[i];
            conditions.add(value == null ? whereItems[i] + ("=".equals(operator) ? " IS NULL" : " IS NOT NULL")
                    : whereItems[i] + " " + operator + " " + toOracleLiteral(value));
        }
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (groupByItems != null && groupByItems.length != 0) {
            sql.append(" GROUP BY ").append(String.join(", ", groupByItems));
        }
        if (havingClause != null) {
            sql.append(" HAVING ").append(havingClause);
        }
        List<String> orders = new ArrayList<String>();
        for (int i = 0; orderByItems != null && i < orderByItems.length; i++) {
            orders.add(orderByItems[i] + (ascendings != null && i < ascendings.length && !ascendings[i] ? " DESC" : " ASC"));
        }
        if (!orders.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orders));
        }
        return sql.toString();
    }

    private static String toOracleLiteral(Object value) {
        if (value instanceof Number) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (value instanceof java.util.Date) {
            return "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value) + "', 'YYYY-MM-DD HH24:MI:SS')";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /**
     * The query with the user access control of the variable's user and app code added to its
     * condition (EpbCommonQueryUtility.getUserAccessControlClause): unchanged when the user is not
     * restricted.
     */
    public static String getUserAccessControlCompatibleSql(String sql, ApplicationHomeVariable applicationHomeVariable) {
        String clause = com.solrolin.epbett.util.EpbCommonQueryUtility.getUserAccessControlClause(applicationHomeVariable);
        if (clause == null || clause.trim().length() == 0) {
            return sql;
        }
        int orderByIndex = sql.toUpperCase().lastIndexOf(" ORDER BY ");
        String query = orderByIndex < 0 ? sql : sql.substring(0, orderByIndex);
        String order = orderByIndex < 0 ? "" : sql.substring(orderByIndex);
        int whereIndex = query.toUpperCase().indexOf(" WHERE ");
        return (whereIndex < 0 ? query + " WHERE (" : query.substring(0, whereIndex + 7) + "(" + query.substring(whereIndex + 7) + ") AND (") + clause + ")" + order;
    }

    /**
     * Opens the application of the code for the home of the variable through the application
     * pool, which says so when the program does not hold it. The value context among the
     * parameters (keyed by the ValueContext class name) is handed to the application, and a form
     * application gets the parameters.
     */
    public static void callEpbApplication(String appCode, Map<String, Object> parameters, ApplicationHomeVariable applicationHomeVariable) {
        ApplicationHome applicationHome = new ApplicationHome(appCode, applicationHomeVariable.getHomeCharset(),
                applicationHomeVariable.getHomeLocId(), applicationHomeVariable.getHomeOrgId(), applicationHomeVariable.getHomeUserId());
        Object valueContext = parameters == null ? null : parameters.get(com.bririren.framework.ValueContext.class.getName());
        com.bririren.framework.Application application = com.bririren.framework.ApplicationPool.getInstance().openApplication(appCode,
                applicationHome, valueContext instanceof com.bririren.framework.ValueContext ? (com.bririren.framework.ValueContext) valueContext : null);
        if (application instanceof com.solrolin.epbtls.framework.EpbApplicationHost && parameters != null) {
            ((com.solrolin.epbtls.framework.EpbApplicationHost) application).getEpbApplication().setParameters(parameters);
        }
    }

    private EpbApplicationUtility() {
    }
}
