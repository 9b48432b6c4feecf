/*
 * Builds a master-detail maintenance screen for user records: one parent user block and eight
 * child blocks, each set up with validators, lookups, display transforms and read-only fields. The
 * constructor reads per-application display settings to decide which child blocks hang under the
 * parent and in what order. It then wraps the parent in a Master and builds the View from it and
 * the loaded application config. Only after the View exists are assign, copy and edit actions
 * installed, gated by the same display settings plus an organisation-wide setting. close tears
 * down the View.
 */
package com.solrolin.app.user;

import com.bririren.beans.ExpoDevice;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.CriteriaItem;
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
import com.solrolin.app.usernoadmin.EpUserShopDBT;
import com.solrolin.app.usernoadmin.EpUserShopDefaultsApplier;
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
 * All blocks, the master and the view are final and set once in the constructor, so the getters
 * always return the same instances built there.
 */
public class USER extends AbstractApplication {
    private static final Log LOG = LogFactory.getLog(USER.class);
    private static final String YES = "Y";
    /**
     * Field initializers run before the constructor body, so this bundle is ready when the create
     * methods call getString for form-group titles; a missing key throws MissingResourceException
     * and aborts construction.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("user", BundleControl.getAppBundleControl());
    /**
     * Built from the shared session objects at construction time; the setting lookups at the top
     * of the constructor and several defaults appliers read through this instance.
     */
    private final ApplicationHome applicationHome = new ApplicationHome(USER.class.getSimpleName(),EpbSharedObjects.getCharset(),EpbSharedObjects.getLocId(),EpbSharedObjects.getOrgId(),EpbSharedObjects.getUserId());
    private final Block epUserBlock;
    private final Block epUserKeyLogBlock;
    private final Block epUserLocBlock;
    private final Block epUserRoleBlock;
    private final Block epUserShopBlock;
    private final Block epUserStoreBlock;
    private final Block storemasUserBlock;
    private final Block expoDeviceBlock;
    private final Block epUserPwdContBlock;
    private final Master master;
    private final View masterView;

    @Override
    public ApplicationHome getApplicationHome() {
        return applicationHome;
    }

    @Override
    public View getApplicationView() {
        return masterView;
    }

    @Override
    public Block [] getBlocks() {
        // Returns a fresh array of all nine blocks on every call, including child blocks left
        // unattached because their display setting is "N".
        return new Block [] {epUserBlock, epUserKeyLogBlock, epUserLocBlock, epUserRoleBlock, epUserShopBlock, epUserStoreBlock, storemasUserBlock, expoDeviceBlock, epUserPwdContBlock};
    }

    /**
     * The closeCondition argument is not used; the result is 0 after a successful cleanup and 1 if
     * cleanup throws anything, Errors included, which are logged rather than rethrown.
     */
    @Override
    public int close(int closeCondition) {
        try {
            masterView.cleanup();
            return 0;
        }
        catch (Throwable throwable) {
            LOG.error(this, throwable);
            return 1;
        }
    }

    public USER() {
        // Each display setting plays two roles: exactly "N" hides its block, and any other value,
        // null included, shows it and also serves as that block's sort key.
        String dispEpUserKeyLogSetting = BusinessUtility.getAppSetting(applicationHome,"DISPEPUSERKEYLOG");
        String dispEpUserLocSetting = BusinessUtility.getAppSetting(applicationHome,"DISPEPUSERLOC");
        String dispEpUserLocRoleSetting = BusinessUtility.getAppSetting(applicationHome,"DISPEPUSERLOCROLE");
        String dispEpUserShopSetting = BusinessUtility.getAppSetting(applicationHome,"DISPEPUSERSHOP");
        String dispEpUserStoreSetting = BusinessUtility.getAppSetting(applicationHome,"DISPEPUSERSTORE");
        String dispStoremasUserSetting = BusinessUtility.getAppSetting(applicationHome,"DISPSTOREMASUSER");
        String dispDeviceSetting = BusinessUtility.getAppSetting(applicationHome,"DISPDEVICE");

        // All nine blocks are created unconditionally, even ones hidden by settings, so every
        // field is non-null and getBlocks never returns nulls.
        epUserBlock = createEpUserBlock();
        epUserKeyLogBlock = createEpUserKeyLogBlock();
        epUserLocBlock = createEpUserLocBlock();
        epUserRoleBlock = createEpUserLocRoleBlock();
        epUserShopBlock = createEpUserShopBlock();
        epUserStoreBlock = createEpUserStoreBlock();
        storemasUserBlock = createStoremasUserBlock();
        expoDeviceBlock = createExpoDeviceBlock();
        epUserPwdContBlock = createEpUserPwdContBlock();

        // Collects every visible child block so that blocks missing from the sorted list returned
        // later are still attached.
        Set<Block> allSubBlocks = new HashSet<>();
        if (!"N".equals(dispEpUserKeyLogSetting)) {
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
        if (!"N".equals(dispDeviceSetting)) {
            allSubBlocks.add(expoDeviceBlock);
        }
        
        // Keyed by setting value, so two blocks with the same value collide: the later put wins.
        // For example, if DISPEPUSERLOC and DISPEPUSERSHOP are both "2", the map keeps only the
        // shop block and the location block is picked up by the second loop below. A null setting
        // passes the "N" test and is stored under the null key, which HashMap accepts.
        Map<String, Block> sortNoSettingToBlockMapping = new HashMap<>();
        if (!"N".equals(dispEpUserKeyLogSetting)) {
            sortNoSettingToBlockMapping.put(dispEpUserKeyLogSetting, epUserKeyLogBlock);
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
        if (!"N".equals(dispDeviceSetting)) {
            sortNoSettingToBlockMapping.put(dispDeviceSetting, expoDeviceBlock);
        }
        // Blocks returned by the utility are attached first and in the returned order; this order
        // determines where each child appears under the parent.
        List<Block> subBlockBySortSet = BusinessUtility.getSubBlockBySortSet(sortNoSettingToBlockMapping);
        for (Block block : subBlockBySortSet) {
            epUserBlock.addSubBlock(block);
        }
        // Any visible block not in the sorted list is appended after the sorted ones, in HashSet
        // iteration order, which has no defined sequence.
        for (Block block : allSubBlocks) {
            if (subBlockBySortSet.contains(block))
                continue;
            epUserBlock.addSubBlock(block);
        }
        sortNoSettingToBlockMapping.clear();
        subBlockBySortSet.clear();
        allSubBlocks.clear();
        // The password-control block is attached last and regardless of any display setting.
        epUserBlock.addSubBlock(epUserPwdContBlock);

        // The Master is created only after all sub-blocks are attached to the parent block, so the
        // tree it is given is complete.
        master = new Master(epUserBlock);
        master.addValueContext(applicationHome);
        master.setSecurityControl(new DefaultSecurityControl());

        // Loaded once and handed to the view builder and to every action below, so all of them see
        // the same configuration.
        Properties appConfig = ConfigUtility.loadAppConfig(this, true);
        masterView = MasterViewBuilder.buildMasterView(master, appConfig);
        
        // Each action or restriction below is guarded by the same setting that attached the block,
        // so nothing is installed for a child block that is not under the parent.
        if (!"N".equals(dispEpUserKeyLogSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, epUserKeyLogBlock, false);
        }
        if (!"N".equals(dispEpUserLocSetting)) {
            // Assigns rows of EpUserLoc under the current user: userId comes from the parent,
            // locId is chosen through the LOCFORUSERASSIGN lookup, and loginFlg is passed as a
            // third field list.
            Action userLocCustomAssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserLoc.class, new String [] {"userId"}, new String [] {"locId"}, new String [] {"loginFlg"}, LOVBeanMarks.LOCFORUSERASSIGN());
            MasterViewBuilder.installComponent(masterView, epUserLocBlock, userLocCustomAssignAction);
            MasterViewBuilder.installMenuItem(masterView, epUserLocBlock, new Action [] {userLocCustomAssignAction});
        }
        if (!"N".equals(dispEpUserLocRoleSetting)) {
            // Unlike the location action, this one takes two chosen key fields, locId and roleId,
            // from the LOCROLE lookup and no third list.
            Action blk2AssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserLocRole.class, new String [] {"userId"}, new String [] {"locId", "roleId"}, LOVBeanMarks.LOCROLE());
            MasterViewBuilder.installComponent(masterView, epUserRoleBlock, blk2AssignAction);
            MasterViewBuilder.installMenuItem(masterView, epUserRoleBlock, new Action [] {blk2AssignAction});
        }
        
        // Read with getSetting rather than getAppSetting; only the exact value "Y" selects the
        // cross-organisation lookups below, and any other value, null included, selects the
        // organisation-scoped ones.
        String crossOrgSetting = BusinessUtility.getSetting("DOCORGCONT");
        if (!"N".equals(dispEpUserShopSetting)) {
            if (YES.equals(crossOrgSetting)) {
                // Only the lookup differs between the two branches; the entity, key fields and
                // installation steps are identical.
                Action blk3AssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserShop.class, new String [] {"userId"}, new String [] {"shopId"}, LOVBeanMarks.POSSHOPCROSSORG());
                MasterViewBuilder.installComponent(masterView, epUserShopBlock, blk3AssignAction);
                MasterViewBuilder.installMenuItem(masterView, epUserShopBlock, new Action [] {blk3AssignAction});
            } else {
                Action blk3AssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserShop.class, new String [] {"userId"}, new String [] {"shopId"}, LOVBeanMarks.POSSHOP());
                MasterViewBuilder.installComponent(masterView, epUserShopBlock, blk3AssignAction);
                MasterViewBuilder.installMenuItem(masterView, epUserShopBlock, new Action [] {blk3AssignAction});
            }
        }
        // The non-cross-organisation branch uses STOREMASORG, the same lookup
        // createEpUserStoreBlock registers on storeId.
        if (!"N".equals(dispEpUserStoreSetting)) {
            if (YES.equals(crossOrgSetting)) {
                Action blk4AssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserStore.class, new String [] {"userId"}, new String [] {"storeId"}, LOVBeanMarks.STOREMASCROSSORG());
                MasterViewBuilder.installComponent(masterView, epUserStoreBlock, blk4AssignAction);
                MasterViewBuilder.installMenuItem(masterView, epUserStoreBlock, new Action [] {blk4AssignAction});
            } else {
                Action blk4AssignAction = new AssignAction(masterView, epUserBlock, appConfig, EpUserStore.class, new String [] {"userId"}, new String [] {"storeId"}, LOVBeanMarks.STOREMASORG());
                MasterViewBuilder.installComponent(masterView, epUserStoreBlock, blk4AssignAction);
                MasterViewBuilder.installMenuItem(masterView, epUserStoreBlock, new Action [] {blk4AssignAction});
            }
        }
        if (!"N".equals(dispStoremasUserSetting)) {
            if (YES.equals(crossOrgSetting)) {
                // The block itself registers the STOREMAS lookup on storeId, while this assign
                // action uses STOREMASCROSSORG or STOREMASORG depending on the setting.
                Action blk5AssignAction = new AssignAction(masterView, epUserBlock, appConfig, StoremasUser.class, new String [] {"userId"}, new String [] {"storeId"}, LOVBeanMarks.STOREMASCROSSORG());
                MasterViewBuilder.installComponent(masterView, storemasUserBlock, blk5AssignAction);
                MasterViewBuilder.installMenuItem(masterView, storemasUserBlock, new Action [] {blk5AssignAction});
            } else {
                Action blk5AssignAction = new AssignAction(masterView, epUserBlock, appConfig, StoremasUser.class, new String [] {"userId"}, new String [] {"storeId"}, LOVBeanMarks.STOREMASORG());
                MasterViewBuilder.installComponent(masterView, storemasUserBlock, blk5AssignAction);
                MasterViewBuilder.installMenuItem(masterView, storemasUserBlock, new Action [] {blk5AssignAction});
            }
        }
        // Standard modification is turned off here, as for the key-log block, so these rows are
        // shown without the usual edit controls.
        if (!"N".equals(dispDeviceSetting)) {
            MasterViewBuilder.setStandardModificationEnabled(masterView, expoDeviceBlock, false);
        }
        
        // The copy action is given the master plus two field lists, userId and name, and is
        // installed as a component and as a menu item on the parent block.
        Action copyMasterAction = new CopyMasterAction(masterView, epUserBlock, master, appConfig, new String [] {"userId"}, new String [] {"name"});
        Action epUserPwdContEditAction = new EpUserPwdContEditAction(masterView, epUserPwdContBlock);
        MasterViewBuilder.installComponent(masterView, epUserBlock, copyMasterAction);
        // Installed with an extra false argument, unlike the other installComponent calls;
        // standard modification on this block is turned off at the end of the constructor, leaving
        // this action installed on it.
        MasterViewBuilder.installComponent(masterView, epUserPwdContBlock, epUserPwdContEditAction, false);
        MasterViewBuilder.installMenuItem(masterView, epUserBlock, new Action [] {copyMasterAction});
        // The search-style value is passed through to the view builder unchanged.
        MasterViewBuilder.setSearchStyle(masterView, 1);

        // preload search criteria on status flag
        Set<CriteriaItem> preloadedCriteriaItems = new HashSet<>();
        // The criterion compares statusFlg with the character 'A' using "=", and is handed to the
        // view as a preloaded search criterion.
        CriteriaItem statusFlgCriteriaItem = new CriteriaItem("statusFlg", Character.class);
        statusFlgCriteriaItem.setKeyWord("=");
        statusFlgCriteriaItem.setValue(new Character('A'));
        preloadedCriteriaItems.add(statusFlgCriteriaItem);
        MasterViewBuilder.setPreloadedCriteriaItems(masterView, preloadedCriteriaItems);
        preloadedCriteriaItems.clear();

        // Done after the edit action is installed, as the last step of construction.
        MasterViewBuilder.setStandardModificationEnabled(masterView, epUserPwdContBlock, false);
    }

    /**
     * Parent block for EpUser; the defaults applier and duplicate resetter each get their own
     * ApplicationHomeVariable wrapping the same applicationHome.
     */
    private Block createEpUserBlock() {
        Block block = new Block(EpUser.class, EpUserDBT.class);
        block.setDefaultsApplier(new EpUserDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        block.setDuplicateResetter(new EpUserDuplicateResetter(new ApplicationHomeVariable(applicationHome)));
        block.addTransformSupport(SystemConstantMarks.EpUser_StatusFlg());
        block.addTransformSupport(SystemConstantMarks.Customer_DefPb());
        block.addTransformSupport(SystemConstantMarks.EpUser_EmpLevel());
        block.addTransformSupport(SystemConstantMarks.EpLoc_Timezone());
        block.addTransformSupport(SystemConstantMarks._AdminFlg());
        block.addTransformSupport(SystemConstantMarks._LayoutAdjustFlg());
        block.addTransformSupport(SystemConstantMarks._RockeyFlg());
        block.addTransformSupport(PQMarks.Epbmas_Name());
        block.addTransformSupport(PQMarks.EpPack_PackName());
        block.addTransformSupport(PQMarks.EpLang_CharSetName());
        block.addTransformSupport(PQMarks.EpUser_AgentUserName());
        // userId, userPwd and statusFlg must be filled; userId must also be unique among EpUser
        // rows and pass UserIdValidator.
        block.addValidator(new NotNullValidator("userId", 2));
        block.addValidator(new NotNullValidator("userPwd", 2));
        block.addValidator(new NotNullValidator("statusFlg", 2));
        block.addValidator(new UniqueDatabaseValidator(EpUser.class, new String [] {"userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(Epbmas.class, "epbId", 2));
        block.addValidator(new ForeignDatabaseValidator(EpPack.class, "packId", 2));
        // The three-argument form checks a field under a different name: agentUserId must match an
        // existing EpUser userId.
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, "userId", "agentUserId", 2));
        // Likewise charSet on this block is checked against the charset field of EpLang.
        block.addValidator(new ForeignDatabaseValidator(EpLang.class, "charset", "charSet", 2));
        block.addValidator(new UserIdValidator());
        block.registerLOVBean("epbId", LOVBeanMarks.EPB());
        block.registerLOVBean("packId", LOVBeanMarks.PACK());
        block.registerLOVBean("agentUserId", LOVBeanMarks.USER());
        block.registerLOVBean("charSet", LOVBeanMarks.LANG());
        // The audit fields createUserId and lastupdateUserId share the USER lookup with
        // agentUserId.
        block.registerLOVBean("createUserId", LOVBeanMarks.USER());
        block.registerLOVBean("lastupdateUserId", LOVBeanMarks.USER());
        // rockeyFlg is shown through its transform but cannot be edited on this block.
        block.registerReadOnlyFieldName("rockeyFlg");
        // userPwd and emailPassword each get a paired renderer and editor delegate, so display and
        // input go through the same delegate type for each field.
        block.registerRendererDelegate("userPwd", new PasswordRendererDelegate("userPwd"));
        block.registerEditorDelegate("userPwd", new PasswordEditorDelegate("userPwd"));
        block.registerRendererDelegate("emailPassword", new HiddenFieldRendererDelegate("emailPassword"));
        block.registerEditorDelegate("emailPassword", new HiddenFieldEditorDelegate("emailPassword"));
        // Both titles come from the bundle; the child blocks reuse only the USER_GROUP_1 title.
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        block.registerFormGroup("userGroup2", bundle.getString("USER_GROUP_2"));
        
        return block;
    }

    /**
     * Key-log rows get a defaults applier and a status transform but no validators or lookups;
     * with standard modification disabled in the constructor, the block is display-only.
     */
    private Block createEpUserKeyLogBlock() {
        Block block = new Block(EpUserKeyLog.class, EpUserKeyLogDBT.class);
        block.setDefaultsApplier(new EpUserKeyLogDefaultsApplier());
        block.addTransformSupport(SystemConstantMarks.Crmcampaign_StatusFlg());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * A location row needs a locId that exists in EpLoc; the LOC lookup here serves manual entry,
     * while the assign action uses its own lookup.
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
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * Both locId and roleId are required and each must exist in its own table, EpLoc and EpRole.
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
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * The shop block always registers POSSHOP on shopId, even when the constructor gives the
     * assign action the cross-organisation lookup.
     */
    private Block createEpUserShopBlock() {
        Block block = new Block(EpUserShop.class, EpUserShopDBT.class);
        block.setDefaultsApplier(new EpUserShopDefaultsApplier());
        block.addTransformSupport(PQMarks.PosShopMas_ShopName());
        block.addValidator(new NotNullValidator("shopId", 2));
        block.addValidator(new ForeignDatabaseValidator(PosShopMas.class, "shopId", 2));
        block.registerLOVBean("shopId", LOVBeanMarks.POSSHOP());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * storeId is required and must exist in Storemas; the lookup matches the one the assign action
     * uses when cross-organisation mode is off.
     */
    private Block createEpUserStoreBlock() {
        Block block = new Block(EpUserStore.class, EpUserStoreDBT.class);
        block.setDefaultsApplier(new EpUserStoreDefaultsApplier());
        block.addTransformSupport(PQMarks.Storemas_Name());
        block.addValidator(new NotNullValidator("storeId", 2));
        block.addValidator(new ForeignDatabaseValidator(Storemas.class, "storeId", 2));
        block.registerLOVBean("storeId", LOVBeanMarks.STOREMASORG());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * The pair storeId and userId must be unique, so a user can be linked to a given store at most
     * once; both keys must also exist in their master tables.
     */
    private Block createStoremasUserBlock() {
        Block block = new Block(StoremasUser.class, StoremasUserDBT.class);
        block.setDefaultsApplier(new StoremasUserDefaultsApplier(new ApplicationHomeVariable(applicationHome)));
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.addTransformSupport(PQMarks.Storemas_Name());
        block.addValidator(new NotNullValidator("userId", 2));
        block.addValidator(new NotNullValidator("storeId", 2));
        block.addValidator(new UniqueDatabaseValidator(StoremasUser.class, new String [] {"storeId", "userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(Storemas.class, new String [] {"storeId"}, 2));
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, new String [] {"userId"}, 2));
        block.registerLOVBean("storeId", LOVBeanMarks.STOREMAS());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * Device rows get no defaults applier, validators or lookups; only the user-name transform and
     * a read-only userId.
     */
    private Block createExpoDeviceBlock() {
        Block block = new Block(ExpoDevice.class, ExpoDeviceDBT.class);
        block.addTransformSupport(PQMarks.EpUser_Name());
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }

    /**
     * The unique validator on userId alone allows at most one password-control row per user; the
     * lock, force-change and date fields are read-only here.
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
        block.addValidator(new UniqueDatabaseValidator(EpUserPwdCont.class, new String [] {"userId"}, 1));
        block.addValidator(new ForeignDatabaseValidator(EpUser.class, new String [] {"userId"}, 2));
        // userId is read-only on this block yet still has the USER lookup registered.
        block.registerLOVBean("userId", LOVBeanMarks.USER());
        block.registerReadOnlyFieldName("pwdInitDate");
        block.registerReadOnlyFieldName("pwdLockDate");
        block.registerReadOnlyFieldName("pwdLockFlg");
        block.registerReadOnlyFieldName("pwdForceChange");
        block.registerReadOnlyFieldName("userId");
        block.registerFormGroup("userGroup1", bundle.getString("USER_GROUP_1"));
        
        return block;
    }
}
