/*
 * Sets up a user-maintenance screen on the bririren framework, with a master block over EpUser and
 * child blocks for key logs, locations, location roles, shops, stores, store-user links and
 * password control. The constructor reads one app setting per optional child. A value of exactly
 * "N" leaves that child detached, and any other value both attaches the child and serves as a key
 * that orders it under the user block. Once the block tree is wired, a Master and its view are
 * built from it, copy and assign actions are installed, and standard editing is switched off on
 * every attached child. Each create method configures one Block with its entity, DBT class,
 * defaults applier, validators, lookups, read-only fields and form group, drawing on the shared
 * applicationHome and bundle fields.
 */
package com.solrolin.app.usernoadmin;

import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.Master;
import com.bririren.framework.MasterViewBuilder;
import com.bririren.framework.NotNullValidator;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.persistence.pq.PQMarks;
import com.bririren.persistence.sc.SystemConstantMarks;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.persistence.validator.ForeignDatabaseValidator;
import com.bririren.persistence.validator.UniqueDatabaseValidator;
import com.bririren.pst.entity.EpEmp;
import com.bririren.pst.entity.EpLang;
import com.bririren.pst.entity.EpLoc;
import com.bririren.pst.entity.EpPack;
import com.bririren.pst.entity.EpRole;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserKeyLog;
import com.bririren.pst.entity.EpUserLoc;
import com.bririren.pst.entity.EpUserLocRole;
import com.bririren.pst.entity.EpUserPwdCont;
import com.bririren.pst.entity.EpUserShop;
import com.bririren.pst.entity.EpUserStore;
import com.bririren.pst.entity.Epbmas;
import com.bririren.pst.entity.PosShopMas;
import com.bririren.pst.entity.Storemas;
import com.bririren.pst.entity.StoremasUser;
import com.solrolin.app.user.EpUserDBT;
import com.solrolin.app.user.EpUserDefaultsApplier;
import com.solrolin.app.user.EpUserDuplicateResetter;
import com.solrolin.app.user.EpUserLocDBT;
import com.solrolin.app.user.EpUserLocDefaultsApplier;
import com.solrolin.app.user.EpUserLocRoleDBT;
import com.solrolin.app.user.EpUserLocRoleDefaultsApplier;
import com.solrolin.app.user.EpUserPwdContDBT;
import com.solrolin.app.user.EpUserStoreDBT;
import com.solrolin.app.user.EpUserStoreDefaultsApplier;
import com.solrolin.app.user.StoremasUserDBT;
import com.solrolin.app.user.StoremasUserDefaultsApplier;
import com.solrolin.app.user.UserIdValidator;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.DefaultSecurityControl;
import com.solrolin.epbtls.framework.action.AssignAction;
import com.solrolin.epbtls.framework.action.CopyMasterAction;
import com.solrolin.epbtls.framework.delegate.HiddenFieldEditorDelegate;
import com.solrolin.epbtls.framework.delegate.HiddenFieldRendererDelegate;
import com.solrolin.epbtls.framework.delegate.PasswordEditorDelegate;
import com.solrolin.epbtls.framework.delegate.PasswordRendererDelegate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Application whose block tree is fixed at construction: all eight blocks are always created, but
 * only the children enabled by settings, plus the password-control block, are attached under the
 * user block.
 */
public class USERNOADMIN extends AbstractApplication {
    
    /**
     * Returns the context built in the field initializer; the same instance is handed to the
     * Master and wrapped for the defaults appliers.
     */
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }
    
    /**
     * Returns the view built by MasterViewBuilder in the constructor, with the copy and assign
     * actions already installed.
     */
    public View getApplicationView() {
        return masterView;
    }
    
    /**
     * Returns a new array on each call listing all eight blocks, including children that the DISP
     * settings left detached, so callers cannot assume every entry is shown.
     */
    public Block[] getBlocks() {
        return new Block[]{
                    epUserBlock,
                    epUserKeyLogBlock,
                    epUserLocBlock,
                    epUserRoleBlock,
                    epUserShopBlock,
                    epUserStoreBlock,
                    storemasUserBlock,
                    epUserPwdContBlock
                };
    }
    
    /**
     * Ignores closeCondition. Returns 0 when view cleanup finishes, and returns 1 when cleanup
     * throws anything, Errors included, after logging the throwable.
     */
    public int close(int closeCondition) {
        try {
            masterView.cleanup();
            return 0;
        } catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }
    
    /**
     * The order of steps matters: settings are read, blocks created, children attached, Master and
     * view built, and only then are actions installed, because each install call needs the
     * finished masterView.
     */
    public USERNOADMIN() {
        // Each DISP setting is both a switch and a sort key. Exactly "N" hides the child block,
        // while any other value, null included, shows it and is used as its position key below.
        final String dispEpUserKeyLocSetting = BusinessUtility.getAppSetting(applicationHome, "DISPEPUSERKEYLOG");
        final String dispEpUserLocSetting = BusinessUtility.getAppSetting(applicationHome, "DISPEPUSERLOC");
        final String dispEpUserLocRoleSetting = BusinessUtility.getAppSetting(applicationHome, "DISPEPUSERLOCROLE");
        final String dispEpUserShopSetting = BusinessUtility.getAppSetting(applicationHome, "DISPEPUSERSHOP");
        final String dispEpUserStoreSetting = BusinessUtility.getAppSetting(applicationHome, "DISPEPUSERSTORE");
        final String dispStoremasUserSetting = BusinessUtility.getAppSetting(applicationHome, "DISPSTOREMASUSER");
        
        // All eight blocks are created whatever the settings say, so every final block field is
        // assigned and getBlocks can list them all.
        this.epUserBlock = createEpUserBlock();
        this.epUserKeyLogBlock = createEpUserKeyLogBlock();
        this.epUserLocBlock = createEpUserLocBlock();
        this.epUserRoleBlock = createEpUserLocRoleBlock();
        this.epUserShopBlock = createEpUserShopBlock();
        this.epUserStoreBlock = createEpUserStoreBlock();
        this.storemasUserBlock = createStoremasUserBlock();
        this.epUserPwdContBlock = createEpUserPwdContBlock();
        
        // Collects every shown child, so that a child missing from the sorted list is still
        // attached afterwards.
        final Set<Block> allSubBlocks = new HashSet<Block>();
        
        if (!"N".equals(dispEpUserKeyLocSetting)) {
            allSubBlocks.add(epUserKeyLogBlock);
        }
        if (!"N".equals(dispEpUserLocSetting)) {
            allSubBlocks.add(epUserLocBlock);
        }
        if (!"N".equals(dispEpUserLocRoleSetting)) {
            allSubBlocks.add(epUserRoleBlock);
        }
        if (!"N".equals(dispEpUserShopSetting)) {
            allSubBlocks.add(epUserShopBlock);
        }
        if (!"N".equals(dispEpUserStoreSetting)) {
            allSubBlocks.add(epUserStoreBlock);
        }
        if (!"N".equals(dispStoremasUserSetting)) {
            allSubBlocks.add(storemasUserBlock);
        }
        
        // Maps each shown child's setting value to its block. Keys can collide: if DISPEPUSERLOC
        // and DISPEPUSERSHOP are both "1", the shop block, put later, replaces the location block
        // here, and the location block then survives only through allSubBlocks.
        final Map<String, Block> sortNoSettingToBlockMapping = new HashMap<String, Block>();
        if (!"N".equals(dispEpUserKeyLocSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserKeyLocSetting, epUserKeyLogBlock);
        }
        if (!"N".equals(dispEpUserLocSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserLocSetting, epUserLocBlock);
        }
        if (!"N".equals(dispEpUserLocRoleSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserLocRoleSetting, epUserRoleBlock);
        }
        if (!"N".equals(dispEpUserShopSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserShopSetting, epUserShopBlock);
        }
        if (!"N".equals(dispEpUserStoreSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserStoreSetting, epUserStoreBlock);
        }
        if (!"N".equals(dispStoremasUserSetting)) {
            sortNoSettingToBlockMapping.put(dispStoremasUserSetting, storemasUserBlock);
        }
        
        // Sub-blocks returned by getSubBlockBySortSet are attached first, in the order it returns
        // them.
        final List<Block> subBlockBySortSet = BusinessUtility.getSubBlockBySortSet(sortNoSettingToBlockMapping);
        for (final Block block : subBlockBySortSet) {
            epUserBlock.addSubBlock(block);
        }
        
        // Attaches shown children that the sorted list lacks, such as one displaced by a key
        // collision. They follow the sorted children in HashSet iteration order, which is
        // unspecified, and the contains check stops a block from being added twice.
        for (final Block block : allSubBlocks) {
            if (subBlockBySortSet.contains(block)) {
                continue;
            }
            epUserBlock.addSubBlock(block);
        }
        
        // The three local collections are emptied only after both loops have read them.
        sortNoSettingToBlockMapping.clear();
        subBlockBySortSet.clear();
        allSubBlocks.clear();
        
        
        // Password control has no display setting, so it is attached unconditionally and always
        // after every other child.
        epUserBlock.addSubBlock(epUserPwdContBlock);
        
        // The Master is created only after the full block tree is attached. It gets
        // applicationHome as a value context and the default security control.
        master = new Master(epUserBlock);
        master.addValueContext(applicationHome);
        master.setSecurityControl(new DefaultSecurityControl());
        
        
        // The same appConfig goes to the view builder and to every copy and assign action created
        // below.
        final Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        masterView = MasterViewBuilder.buildMasterView(master, appConfig);
        
        // The copy action on the user block takes "userId" and "name" as its two field-name arrays
        // and is installed both as a view component and as a menu item.
        Action copyMasterAction = new CopyMasterAction(masterView, epUserBlock, master, appConfig, new String[]{"userId"}, new String[]{"name"});
        MasterViewBuilder.installComponent(masterView, epUserBlock, copyMasterAction);
        MasterViewBuilder.installMenuItem(masterView, epUserBlock, new Action[]{copyMasterAction});
        
        // Each child's setting is tested again here, so actions are installed only on attached
        // blocks. The key-log block loses standard editing and gets no assign action.
        if (!"N".equals(dispEpUserKeyLocSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserKeyLogBlock, false);
        }
        
        if (!"N".equals(dispEpUserLocSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserLocBlock, false);
            // Assign actions are built against the user block but installed on the child. This one
            // takes userId from the parent and locId through the LOC lookup.
            Action assignActionForEpUserLoc = new AssignAction(masterView, epUserBlock, appConfig, EpUserLoc.class, new String[]{"userId"}, new String[]{"locId"}, LOVBeanMarks.LOC());
            MasterViewBuilder.installComponent(masterView, epUserLocBlock, assignActionForEpUserLoc);
            MasterViewBuilder.installMenuItem(masterView, epUserLocBlock, new Action[]{assignActionForEpUserLoc});
        }
        
        if (!"N".equals(dispEpUserLocRoleSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserRoleBlock, false);
            // Location roles take two key fields, locId and roleId, both drawn through the LOCROLE
            // lookup.
            Action assignActionforEpUserLocRole = new AssignAction(masterView, epUserBlock, appConfig, EpUserLocRole.class, new String[]{"userId"}, new String[]{"locId", "roleId"}, LOVBeanMarks.LOCROLE());
            MasterViewBuilder.installComponent(masterView, epUserRoleBlock, assignActionforEpUserLocRole);
            MasterViewBuilder.installMenuItem(masterView, epUserRoleBlock, new Action[]{assignActionforEpUserLocRole});
        }
        
        // Read once and shared by the shop, store and store-user branches. Only exactly "Y"
        // selects the cross-organisation lookups; any other value, including null, selects the
        // organisation-scoped ones.
        final String crossOrgSetting = BusinessUtility.getSetting("DOCORGCONT");
        
        if (!"N".equals(dispEpUserShopSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserShopBlock, false);
            // The setting changes only the assign action's lookup. The shop block's own shopId
            // lookup, registered in createEpUserShopBlock, stays POSSHOP either way.
            if (YES.equals(crossOrgSetting)) {
                Action assignActionForEpUserShop = new AssignAction(masterView, epUserBlock, appConfig, EpUserShop.class, new String[]{"userId"}, new String[]{"shopId"}, LOVBeanMarks.POSSHOPCROSSORG());
                MasterViewBuilder.installComponent(masterView, epUserShopBlock, assignActionForEpUserShop);
                MasterViewBuilder.installMenuItem(masterView, epUserShopBlock, new Action[]{assignActionForEpUserShop});
            } else {
                Action assignActionForEpUserShop = new AssignAction(masterView, epUserBlock, appConfig, EpUserShop.class, new String[]{"userId"}, new String[]{"shopId"}, LOVBeanMarks.POSSHOP());
                MasterViewBuilder.installComponent(masterView, epUserShopBlock, assignActionForEpUserShop);
                MasterViewBuilder.installMenuItem(masterView, epUserShopBlock, new Action[]{assignActionForEpUserShop});
            }
        }
        
        if (!"N".equals(dispEpUserStoreSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserStoreBlock, false);
            // Store assignment also switches its lookup on the setting, while the store block's
            // own storeId field keeps the STOREMAS lookup.
            if (YES.equals(crossOrgSetting)) {
                Action assignActionForEpUserStore = new AssignAction(masterView, epUserBlock, appConfig, EpUserStore.class, new String[]{"userId"}, new String[]{"storeId"}, LOVBeanMarks.STOREMASCROSSORG());
                MasterViewBuilder.installComponent(masterView, epUserStoreBlock, assignActionForEpUserStore);
                MasterViewBuilder.installMenuItem(masterView, epUserStoreBlock, new Action[]{assignActionForEpUserStore});
            } else {
                Action assignActionForEpUserStore = new AssignAction(masterView, epUserBlock, appConfig, EpUserStore.class, new String[]{"userId"}, new String[]{"storeId"}, LOVBeanMarks.STOREMASORG());
                MasterViewBuilder.installComponent(masterView, epUserStoreBlock, assignActionForEpUserStore);
                MasterViewBuilder.installMenuItem(masterView, epUserStoreBlock, new Action[]{assignActionForEpUserStore});
            }
        }
        
        if (!"N".equals(dispStoremasUserSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, storemasUserBlock, false);
            if (YES.equals(crossOrgSetting)) {
                // Uses the same two store lookups as the store branch, but the action writes
                // StoremasUser rows keyed by userId and storeId.
                Action assignActionForStoremasUser = new AssignAction(masterView, epUserBlock, appConfig, StoremasUser.class, new String[]{"userId"}, new String[]{"storeId"}, LOVBeanMarks.STOREMASCROSSORG());
                MasterViewBuilder.installComponent(masterView, storemasUserBlock, assignActionForStoremasUser);
                MasterViewBuilder.installMenuItem(masterView, storemasUserBlock, new Action[]{assignActionForStoremasUser});
            } else {
                Action assignActionForStoremasUser = new AssignAction(masterView, epUserBlock, appConfig, StoremasUser.class, new String[]{"userId"}, new String[]{"storeId"}, LOVBeanMarks.STOREMASORG());
                MasterViewBuilder.installComponent(masterView, storemasUserBlock, assignActionForStoremasUser);
                MasterViewBuilder.installMenuItem(masterView, storemasUserBlock, new Action[]{assignActionForStoremasUser});
            }
        }
        
        // Password control always loses standard editing. It gets its own edit action, built from
        // the view and block alone and installed as a component only, with no menu item.
        MasterViewBuilder.setStandardModificationEnabled(masterView, epUserPwdContBlock, false);
        Action epUserPwdContEditAction = new EpUserPwdContEditAction(masterView, epUserPwdContBlock);
        MasterViewBuilder.installComponent(masterView, epUserPwdContBlock, epUserPwdContEditAction, false);
    }
    
    /**
     * Configures the master user block. Lookups, reference validators and value transforms cover
     * the company, package, employee, agent user and charset fields, and the two password fields
     * are shown through masking or hiding delegates.
     */
    private Block createEpUserBlock() {
        final Block block = new Block(EpUser.class, EpUserDBT.class);
        // The defaults applier and the duplicate resetter each get their own
        // ApplicationHomeVariable wrapper around the shared applicationHome.
        block.setDefaultsApplier(new EpUserDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        block.setDuplicateResetter(new EpUserDuplicateResetter(new ApplicationHomeVariable(applicationHome)));
        block.addTransformSupport(SystemConstantMarks.EpUser_StatusFlg());
        block.addTransformSupport(SystemConstantMarks.Customer_DefPb());
        block.addTransformSupport(SystemConstantMarks.EpLoc_Timezone());
        block.addTransformSupport(SystemConstantMarks._AdminFlg());
        block.addTransformSupport(SystemConstantMarks._LayoutAdjustFlg());
        block.addTransformSupport(SystemConstantMarks._RockeyFlg());
        block.addTransformSupport(PQMarks.Epbmas_Name());
        block.addTransformSupport(PQMarks.EpPack_PackName());
        block.addTransformSupport(PQMarks.EpLang_CharSetName());
        block.addTransformSupport(PQMarks.EpUser_AgentUserName());
        block.addTransformSupport(PQMarks.EpEmp_Name());
        
        block.addValidator(new NotNullValidator("userId", 2));
        block.addValidator(new NotNullValidator("userPwd", 2));
        // Rejects a userId that already exists in EpUser.
        block.addValidator(new UniqueDatabaseValidator(EpUser.class, new String[]{"userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(Epbmas.class, "epbId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpPack.class, "packId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpEmp.class, "empId", 2));
        // agentUserId must match an existing EpUser userId. In this form the entity's field comes
        // first and the block's field second, just as charSet is checked against EpLang charset
        // below.
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, "userId", "agentUserId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpLang.class, "charset", "charSet", 2));
        block.addValidator(new UserIdValidator());
        
        block.registerLOVBean("epbId", LOVBeanMarks.EPB());
        block.registerLOVBean("packId", LOVBeanMarks.PACK());
        block.registerLOVBean("empId", LOVBeanMarks.EMP());
        block.registerLOVBean("agentUserId", LOVBeanMarks.USER());
        block.registerLOVBean("charSet", LOVBeanMarks.LANG());
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        
        // These flags and password dates cannot be typed in here. pwdInitDate, pwdLockDate and
        // pwdLockFlg are also read-only on the password-control block.
        block.registerReadOnlyFieldName("pwdInitDate");
        block.registerReadOnlyFieldName("pwdLockDate");
        block.registerReadOnlyFieldName("pwdLockFlg");
        block.registerReadOnlyFieldName("adminFlg");
        block.registerReadOnlyFieldName("rockeyFlg");
        
        block.registerRendererDelegate("userPwd", new PasswordRendererDelegate("userPwd"));
        block.registerEditorDelegate("userPwd", new PasswordEditorDelegate("userPwd"));
        
        // emailPassword is rendered and edited through hidden-field delegates, unlike userPwd,
        // which uses the password delegates.
        block.registerRendererDelegate("emailPassword", new HiddenFieldRendererDelegate("emailPassword"));
        block.registerEditorDelegate("emailPassword", new HiddenFieldEditorDelegate("emailPassword"));
        
        // getString throws MissingResourceException if a key is absent from the usernoadmin
        // bundle, which would abort construction. Every child block reuses the GROUP_1 title.
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        block.registerFormGroup("usernoadminGroup2", bundle.getString("USERNOADMIN_GROUP_2"));
        
        return block;
    }
    
    /**
     * The key-log block has no validators or lookups, and its userId is read-only. Its defaults
     * applier takes no application home.
     */
    private Block createEpUserKeyLogBlock() {
        Block block = new Block(EpUserKeyLog.class, EpUserKeyLogDtlDBT.class);
        block.setDefaultsApplier(new EpUserKeyLogDtlDefaultsApplier());
        block.addTransformSupport(SystemConstantMarks.Crmcampaign_StatusFlg());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * A location row needs a non-null locId that exists in EpLoc. The same LOC lookup serves both
     * this field and the constructor's assign action.
     */
    private Block createEpUserLocBlock() {
        Block block = new Block(EpUserLoc.class, EpUserLocDBT.class);
        block.setDefaultsApplier(new EpUserLocDefaultsApplier());
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(SystemConstantMarks._LoginFlg());
        
        block.addValidator(new NotNullValidator("locId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpLoc.class, "locId", 2));
        
        block.registerLOVBean("locId", LOVBeanMarks.LOC());
        
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * A location-role row needs both locId and roleId, each non-null and present in EpLoc and
     * EpRole respectively.
     */
    private Block createEpUserLocRoleBlock() {
        Block block = new Block(EpUserLocRole.class, EpUserLocRoleDBT.class);
        block.setDefaultsApplier(new EpUserLocRoleDefaultsApplier());
        block.addTransformSupport(PQMarks.EpLoc_Name());
        block.addTransformSupport(PQMarks.EpRole_Name());
        
        block.addValidator(new NotNullValidator("locId", 2));
        block.addValidator(new NotNullValidator("roleId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpLoc.class, "locId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpRole.class, "roleId", 2));
        
        block.registerLOVBean("locId", LOVBeanMarks.LOC());
        block.registerLOVBean("roleId", LOVBeanMarks.ROLE());
        
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * A shop row needs a non-null shopId that exists in PosShopMas.
     */
    private Block createEpUserShopBlock() {
        Block block = new Block(EpUserShop.class, EpUserShopDBT.class);
        block.setDefaultsApplier(new EpUserShopDefaultsApplier());
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());
        
        block.addValidator(new NotNullValidator("shopId", 2));
        block.addValidator(new ForeignDatabaseValidator(PosShopMas.class, "shopId", 2));
        
        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * A store row needs a non-null storeId that exists in Storemas.
     */
    private Block createEpUserStoreBlock() {
        Block block = new Block(EpUserStore.class, EpUserStoreDBT.class);
        block.setDefaultsApplier(new EpUserStoreDefaultsApplier());
        block.addTransformSupport(PQMarks.Storemas_Name());
        
        block.addValidator(new NotNullValidator("storeId", 2));
        block.addValidator(new ForeignDatabaseValidator(Storemas.class, "storeId", 2));
        
        block.registerLOVBean("storeId", LOVBeanMarks.STOREMAS());
        
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * Unlike the location, role, shop and store blocks, this one also validates userId itself
     * against EpUser. It rejects a repeated storeId and userId pair through the unique validator,
     * and its defaults applier receives the application home.
     */
    private Block createStoremasUserBlock() {
        Block block = new Block(StoremasUser.class, StoremasUserDBT.class);
        block.setDefaultsApplier(new StoremasUserDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.Storemas_Name());
        
        block.addValidator(new NotNullValidator("userId", 2));
        block.addValidator(new NotNullValidator("storeId", 2));
        block.addValidator(new UniqueDatabaseValidator(StoremasUser.class, new String[]{"storeId", "userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(Storemas.class, new String[]{"storeId"}, 2));
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, new String[]{"userId"}, 2));
        
        block.registerLOVBean("storeId", LOVBeanMarks.STOREMAS());
        
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * Holds at most one row per user: userId must be non-null, unique in EpUserPwdCont and present
     * in EpUser. All lock and change flags, the password dates and userId are read-only in this
     * block.
     */
    private Block createEpUserPwdContBlock() {
        Block block = new Block(EpUserPwdCont.class, EpUserPwdContDBT.class);
        block.setDefaultsApplier(new EpUserPwdContDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        // Each new user is stored with its password-control row, holding these defaults.
        block.setCreatedWithParent(true);
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(SystemConstantMarks._PwdForceChange());
        block.addTransformSupport(SystemConstantMarks._PwdLockFlg());
        
        block.addValidator(new NotNullValidator("userId", 2));
        block.addValidator(new UniqueDatabaseValidator(EpUserPwdCont.class, new String[]{"userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, new String[]{"userId"}, 2));
        
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        
        block.registerReadOnlyFieldName("pwdInitDate");
        block.registerReadOnlyFieldName("pwdLockDate");
        block.registerReadOnlyFieldName("pwdLockFlg");
        block.registerReadOnlyFieldName("pwdForceChange");
        block.registerReadOnlyFieldName("userId");
        
        block.registerFormGroup("usernoadminGroup1", bundle.getString("USERNOADMIN_GROUP_1"));
        
        return block;
    }
    
    /**
     * Used by close to record a failed view cleanup.
     */
    private static final Log LOG = LogFactory.getLog(USERNOADMIN.class);
    /**
     * Compared with the DOCORGCONT setting. The match is case-sensitive, so "y" counts as not set.
     */
    private static final String YES = "Y";
    /**
     * Loaded per instance from the usernoadmin base name with the framework's bundle control, and
     * supplies the form-group titles.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("usernoadmin", BundleControl.getAppBundleControl());
    /**
     * Built from the shared session values and named after this class. Field initializers run
     * before the constructor body, so the create methods can already read it even though it is
     * declared last.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(USERNOADMIN.class.getSimpleName(),
            EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId());
    /**
     * Assigned once in the constructor; it is the parent of every attached child block and the
     * root of the Master.
     */
    private final Block epUserBlock;
    private final Block epUserKeyLogBlock;
    private final Block epUserLocBlock;
    private final Block epUserRoleBlock;
    private final Block epUserShopBlock;
    private final Block epUserStoreBlock;
    private final Block storemasUserBlock;
    private final Block epUserPwdContBlock;
    /**
     * Root model for masterView, built only after the block tree is complete.
     */
    private final Master master;
    /**
     * Returned by getApplicationView and cleaned up in close.
     */
    private final View masterView;
}
