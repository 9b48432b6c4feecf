package com.solrolin.epbtls.framework.action;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.solrolin.epbtls.framework.OpenDocumentActionValueContext;

import java.math.BigDecimal;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens the document a row of a block comes from, in its own application, through the
 * application pool; the pool says so when the program holds no such application. Modes: 0 opens
 * the given application on the row's recKey; 1 opens the row's own document, the application of
 * its appCode on its masRecKey (the given application, when one is given); 3 takes the
 * application, rec key and location from the named fields of the row.
 */
public class ViewSourceAction extends SingleSelectAction {

    public static final int MODE_APP_CODE = 0;
    public static final int MODE_DOCUMENT = 1;
    public static final int MODE_FIELDS = 3;
    private static final Log LOG = LogFactory.getLog(ViewSourceAction.class);
    private final int mode;
    private final String appCode;
    private final String appCodeFieldName;
    private final String recKeyFieldName;
    private final String locIdFieldName;

    public ViewSourceAction(View view, Block block, int mode, String appCode) {
        this(view, block, mode, appCode, null, null, null, null);
    }

    public ViewSourceAction(View view, Block block, int mode, String appCodeFieldName, String recKeyFieldName, String locIdFieldName) {
        this(view, block, mode, null, appCodeFieldName, recKeyFieldName, locIdFieldName, null);
    }

    public ViewSourceAction(View view, Block block, int mode, String appCodeFieldName, String recKeyFieldName, String locIdFieldName,
            String actionName) {
        this(view, block, mode, null, appCodeFieldName, recKeyFieldName, locIdFieldName, actionName);
    }

    public ViewSourceAction(View view, int blockIndex, int mode, String appCodeFieldName, String recKeyFieldName, String locIdFieldName) {
        this(view, ((CompoundView) view).getBlock(blockIndex), mode, null, appCodeFieldName, recKeyFieldName, locIdFieldName, null);
    }

    private ViewSourceAction(View view, Block block, int mode, String appCode, String appCodeFieldName, String recKeyFieldName,
            String locIdFieldName, String actionName) {
        super(view, block);
        this.mode = mode;
        this.appCode = appCode;
        this.appCodeFieldName = appCodeFieldName;
        this.recKeyFieldName = recKeyFieldName;
        this.locIdFieldName = locIdFieldName;
        putValue(Action.NAME, actionName != null ? actionName : mode == MODE_DOCUMENT ? "View Document" : "View Source");
    }

    /**
     * The application the row is opened in, or null.
     */
    public String getTargetAppCode(Object row) {
        if (mode == MODE_FIELDS) {
            return toText(EntityMapper.getValue(row, appCodeFieldName));
        } else if (mode == MODE_DOCUMENT && appCode == null) {
            return toText(EntityMapper.getValue(row, "appCode"));
        }
        return appCode;
    }

    /**
     * The rec key of the document the row is opened on, or null.
     */
    public BigDecimal getTargetRecKey(Object row) {
        Object recKey;
        if (mode == MODE_FIELDS) {
            recKey = EntityMapper.getValue(row, recKeyFieldName);
        } else if (mode == MODE_DOCUMENT) {
            recKey = EntityMapper.getValue(row, "masRecKey");
        } else {
            recKey = EntityMapper.getValue(row, "recKey");
        }
        return recKey == null || recKey.toString().trim().length() == 0 ? null : new BigDecimal(recKey.toString().trim());
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        return getTargetAppCode(bean) != null && getTargetRecKey(bean) != null;
    }

    @Override
    public void act(Object beanCopyToActOn) {
        try {
            String targetAppCode = getTargetAppCode(beanCopyToActOn);
            ApplicationHome applicationHome = getApplicationHome();
            String locId = mode == MODE_FIELDS && locIdFieldName != null ? toText(EntityMapper.getValue(beanCopyToActOn, locIdFieldName)) : null;
            ApplicationHome clientApplicationHome = new ApplicationHome(targetAppCode, applicationHome.getCharset(),
                    locId == null ? applicationHome.getLocId() : locId, applicationHome.getOrgId(), applicationHome.getUserId());
            ApplicationPool.getInstance().openApplication(targetAppCode, clientApplicationHome,
                    new OpenDocumentActionValueContext(targetAppCode, getTargetRecKey(beanCopyToActOn), false));
        } catch (Throwable throwable) {
            LOG.error("error viewing source", throwable);
        }
    }

    private static String toText(Object value) {
        return value == null || value.toString().trim().length() == 0 ? null : value.toString().trim();
    }
}
