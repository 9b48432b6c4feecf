package com.bririren.framework;

import java.util.Properties;
import java.util.Set;

import javax.swing.Action;

/**
 * Builds the view of a master and installs the application's own components in it.
 */
public final class MasterViewBuilder {

    public static View buildMasterView(Master master, Properties appConfig) {
        return new CompoundView(master, appConfig, true);
    }

    public static boolean isMasterView(View view) {
        return view instanceof CompoundView && ((CompoundView) view).isMaster();
    }

    public static void installComponent(View view, Block block, Object component) {
        installComponent(view, block, component, false);
    }

    /**
     * Adds an action or a component to the block's tool bar; a null component with separator
     * true adds a separator.
     */
    public static void installComponent(View view, Block block, Object component, boolean separator) {
        ((CompoundView) view).installComponent(block, component, separator);
    }

    public static void installMenuItem(View view, Block block, Action[] actions) {
        ((CompoundView) view).installMenuItem(block, actions);
    }

    /**
     * Enables or disables the new, edit, duplicate and delete of the block.
     */
    public static void setStandardModificationEnabled(View view, Block block, boolean enabled) {
        ((CompoundView) view).setStandardModificationEnabled(block, enabled);
    }

    public static void setSearchStyle(View view, int searchStyle) {
        ((CompoundView) view).setSearchStyle(searchStyle);
    }

    /**
     * Shows a slot in the search form for each item, filled with its values; the items are
     * copied.
     */
    public static void setPreloadedCriteriaItems(View view, Set<CriteriaItem> criteriaItems) {
        ((CompoundView) view).setPreloadedCriteriaItems(criteriaItems);
    }

    public static Set<CriteriaItem> getCurrentCriteriaItems(View view) {
        return ((CompoundView) view).getCurrentCriteriaItems();
    }

    private MasterViewBuilder() {
    }
}
