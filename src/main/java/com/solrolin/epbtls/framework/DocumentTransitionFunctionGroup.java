package com.solrolin.epbtls.framework;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.MultiSelectAction;
import com.bririren.framework.View;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.EntityMapper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The status transitions of the documents of an enquiry's root block, one action each. A
 * transition moves a document from the statuses it allows to its new status and traces it; a
 * document in any other status is refused:
 * <ul>
 * <li>0 Cancel: active (A) or on hold (B) to cancelled (X)</li>
 * <li>1 Post: active (A) to posted (E); 11 Unpost takes it back to active</li>
 * <li>2 Hold: active (A) to on hold (B); 12 Release takes it back to active</li>
 * <li>3 Close: posted (E) to closed (F); 13 Reopen takes it back to posted</li>
 * </ul>
 */
public class DocumentTransitionFunctionGroup {

    private static final Log LOG = LogFactory.getLog(DocumentTransitionFunctionGroup.class);
    private static final Transition[] TRANSITIONS = {
        new Transition(0, "Cancel", "AB", 'X', 'C'),
        new Transition(1, "Post", "A", 'E', 'P'),
        new Transition(2, "Hold", "A", 'B', 'H'),
        new Transition(3, "Close", "E", 'F', 'L'),
        new Transition(11, "Unpost", "E", 'A', 'U'),
        new Transition(12, "Release", "B", 'A', 'R'),
        new Transition(13, "Reopen", "F", 'E', 'O')
    };
    private final CompoundView view;
    private final Action[] actions;

    /**
     * @param functionIds the transitions offered, in the order of the actions
     */
    public DocumentTransitionFunctionGroup(View view, int[] functionIds) {
        this.view = (CompoundView) view;
        actions = new Action[functionIds.length];
        for (int i = 0; i < functionIds.length; i++) {
            actions[i] = new TransitionAction(getTransition(functionIds[i]));
        }
    }

    public Action[] getActions() {
        return actions.clone();
    }

    private static Transition getTransition(int functionId) {
        for (Transition transition : TRANSITIONS) {
            if (transition.functionId == functionId) {
                return transition;
            }
        }
        throw new IllegalArgumentException("no document transition " + functionId);
    }

    /**
     * Moves the document, a row of the root block, to the transition's new status as stored, and
     * shows it so.
     *
     * @return null when done, else why it was refused
     */
    public String transit(int functionId, Object document) {
        Transition transition = getTransition(functionId);
        Block rootBlock = view.getRootBlock();
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(rootBlock.getValueContexts());
        String documentName = DocumentSupport.getDocumentName(document);
        try {
            Object storedDocument = DocumentSupport.reload(document);
            if (storedDocument == null) {
                return documentName + " no longer exists";
            }
            Object statusFlg = EntityMapper.getValue(storedDocument, DocumentSupport.PROPERTY_STATUS_FLG);
            if (statusFlg == null || transition.fromStatuses.indexOf(statusFlg.toString()) < 0) {
                return documentName + " is " + DocumentSupport.getStatusName(storedDocument, rootBlock.getValueContexts()) + ": "
                        + transition.name + " is not allowed";
            }
            EntityMapper.setValue(storedDocument, DocumentSupport.PROPERTY_STATUS_FLG, transition.toStatus);
            List<Object> entities = new ArrayList<>();
            entities.add(storedDocument);
            entities.add(DocumentSupport.newTrace(applicationHome, storedDocument, transition.actionType));
            String failure = DocumentSupport.push(applicationHome, entities);
            if (failure != null) {
                return documentName + ": " + failure;
            }
            view.replaceRow(rootBlock, document, storedDocument);
            if (view.getSelectedRows(rootBlock).contains(storedDocument)) {
                view.reloadSubBlocks(rootBlock);
            }
            return null;
        } catch (Exception ex) {
            LOG.error("error in " + transition.name, ex);
            return documentName + ": " + ex.getMessage();
        }
    }

    /**
     * A status change: the statuses it is allowed from, the new status and the trace action type.
     */
    private static final class Transition {

        private final int functionId;
        private final String name;
        private final String fromStatuses;
        private final Character toStatus;
        private final Character actionType;

        Transition(int functionId, String name, String fromStatuses, char toStatus, char actionType) {
            this.functionId = functionId;
            this.name = name;
            this.fromStatuses = fromStatuses;
            this.toStatus = toStatus;
            this.actionType = actionType;
        }
    }

    /**
     * Runs a transition on each selected document and tells which were refused.
     */
    private final class TransitionAction extends MultiSelectAction {

        private final Transition transition;

        TransitionAction(Transition transition) {
            super(view, view.getRootBlock(), null);
            this.transition = transition;
            putValue(Action.NAME, transition.name);
        }

        @Override
        public void act(List<Object> beans) {
            List<String> refusals = new ArrayList<>();
            for (Object bean : beans) {
                String refusal = transit(transition.functionId, bean);
                if (refusal != null) {
                    refusals.add(refusal);
                }
            }
            if (!refusals.isEmpty()) {
                JOptionPane.showMessageDialog(view, String.join("\n", refusals), transition.name, JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
