package com.bririren.framework;

import java.util.Properties;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Builds the view of an enquiry and installs the application's own components in it. A block is
 * named by itself or by its index: -1 the root, 0 and up the sub-blocks in the order they were
 * added.
 */
public final class EnquiryViewBuilder {

    public static View buildEnquiryView(Enquiry enquiry, Properties appConfig) {
        return new CompoundView(enquiry, appConfig, false);
    }

    public static boolean isEnquiryView(View view) {
        return view instanceof CompoundView && !((CompoundView) view).isMaster();
    }

    public static void setSearchStyle(View view, int searchStyle) {
        ((CompoundView) view).setSearchStyle(searchStyle);
    }

    public static void setSwitchingSearchStyleVisible(View view, boolean visible) {
        ((CompoundView) view).setSwitchingSearchStyleVisible(visible);
    }

    /**
     * Shows a slot in the search form for each item, filled with its values; the items are
     * copied.
     */
    public static void setPreloadedCriteriaItems(View view, Set<CriteriaItem> criteriaItems) {
        ((CompoundView) view).setPreloadedCriteriaItems(criteriaItems);
    }

    /**
     * Fills the search form with the items and searches.
     */
    public static void queryWithPreloaded(View view, Set<CriteriaItem> criteriaItems) {
        setPreloadedCriteriaItems(view, criteriaItems);
        ((CompoundView) view).search();
    }

    public static Set<CriteriaItem> getCurrentCriteriaItems(View view) {
        return ((CompoundView) view).getCurrentCriteriaItems();
    }

    public static void installCriteriaComponent(View view, JComponent component) {
        ((CompoundView) view).installCriteriaComponent(component);
    }

    public static void installCriteriaReformer(View view, CriteriaReformer criteriaReformer) {
        ((CompoundView) view).installCriteriaReformer(criteriaReformer);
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

    public static void installComponent(View view, int blockIndex, Object component) {
        installComponent(view, ((CompoundView) view).getBlock(blockIndex), component, false);
    }

    public static void installComponent(View view, int blockIndex, Object component, boolean separator) {
        installComponent(view, ((CompoundView) view).getBlock(blockIndex), component, separator);
    }

    public static void installMenuItem(View view, Block block, Action[] actions) {
        ((CompoundView) view).installMenuItem(block, actions);
    }

    public static void installMenuItem(View view, int blockIndex, Action[] actions) {
        installMenuItem(view, ((CompoundView) view).getBlock(blockIndex), actions);
    }

    public static void setDoubleClickTriggeredAction(View view, Block block, Action action) {
        ((CompoundView) view).setDoubleClickTriggeredAction(block, action);
    }

    /**
     * Lets the user select several rows of the block.
     */
    public static void setMultiSelectionVisible(View view, int blockIndex, boolean visible) {
        ((CompoundView) view).setMultiSelectionVisible(((CompoundView) view).getBlock(blockIndex), visible);
    }

    public static void setMultiSelectionVisible(View view, Block block, boolean visible) {
        ((CompoundView) view).setMultiSelectionVisible(block, visible);
    }

    private EnquiryViewBuilder() {
    }
}
