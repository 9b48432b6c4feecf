/*
 * A Swing panel that draws one notification as a list row: a type icon, an acknowledged mark, a
 * bold type label, the title and a wrapped message, recoloured when selected. The constructor
 * builds the layout and measures how much width and height the other parts add around the message
 * editor. Each render should then call setup, which fills the components and sets the row height
 * from the message wrapped to the given width. cleanup does nothing.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.Notification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class NotificationCellView extends JPanel {
    private static final Log LOG = LogFactory.getLog(NotificationCellView.class);
    private static final Color FOREGROUND_SELECTED = Color.WHITE;
    private static final Color FOREGROUND_UNSELECTED = Color.BLACK;
    private static final Color BACKGROUND_SELECTED = new Color(0x00, 0xA2, 0xE8);
    /**
     * Shown before a non-blank title, so "Stock" is displayed as "-  Stock".
     */
    private static final String TITLE_PREFIX = "-  ";
    
    /**
     * The icons are loaded once, when the class loads, and are shared by every row.
     */
    private static final Icon ICON_MESSAGE = new ImageIcon(NotificationCellView.class.getResource("/com/bririren/shell/resource/info16_5.png"));
    private static final Icon ICON_ALERT = new ImageIcon(NotificationCellView.class.getResource("/com/bririren/shell/resource/alert16_2.png"));
    private static final Icon ICON_NOTE = new ImageIcon(NotificationCellView.class.getResource("/com/bririren/shell/resource/note16.png"));
    private static final Icon ICON_BULLETIN = new ImageIcon(NotificationCellView.class.getResource("/com/bririren/shell/resource/bulletin16.png"));
    private static final Icon ICON_MARK = new ImageIcon(NotificationCellView.class.getResource("/com/bririren/shell/resource/mark16.png"));
    
    /**
     * Each panel loads its own "shell" bundle. A missing key makes bundle.getString in setup throw
     * MissingResourceException.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    private final ApplicationHome clientApplicationHome;
    /**
     * The space the panel adds around the message editor, measured once in the constructor.
     */
    private final int widthDifference;
    private final int heightDifference;
    private JLabel markIconLabel;
    private JEditorPane messageEditorPane;
    private JLabel titleLabel;
    private JLabel typeIconLabel;
    private JLabel typeLabel;
    
    NotificationCellView(final ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;
        initComponents();
        // These are measured with the placeholder texts and before postInit makes the labels bold.
        // For example, a panel 300 wide around an editor 240 wide gives 60, so a view 400 wide
        // leaves 340 for the message.
        widthDifference = getPreferredSize().width - messageEditorPane.getPreferredSize().width;
        heightDifference = getPreferredSize().height - messageEditorPane.getPreferredSize().height;
        postInit();
    }
    
    public void cleanup() {
    }

    /**
     * A null notification returns at once, so the row keeps whatever the previous call set.
     */
    public void setup(final Notification notification, final boolean isSelected, final int viewWidth) {
        if (notification == null) {
            return;
        }
        final int type = notification.getType();
        final String title = notification.getTitle();
        final String message = notification.getMessage();
        // Type codes 0 to 3 pick the icon and label. Type 0 never shows the mark, and types 1 to 3
        // show it only when acknowledged. Any other code clears all three.
        if(0 == type) {
            typeIconLabel.setIcon(ICON_MESSAGE);
            markIconLabel.setIcon(null);
            typeLabel.setText(bundle.getString("STRING_MESSAGE"));
        } else if(1 == type) {
            typeIconLabel.setIcon(ICON_ALERT);
            markIconLabel.setIcon(notification.isAcknowledged() ? ICON_MARK : null);
            typeLabel.setText(bundle.getString("STRING_ALERT"));
        } else if(2 == type) {
            typeIconLabel.setIcon(ICON_NOTE);
            markIconLabel.setIcon(notification.isAcknowledged() ? ICON_MARK : null);
            typeLabel.setText(bundle.getString("STRING_NOTE"));
        } else if(3 == type) {
            typeIconLabel.setIcon(ICON_BULLETIN);
            markIconLabel.setIcon(notification.isAcknowledged() ? ICON_MARK : null);
            typeLabel.setText(bundle.getString("STRING_BULLETIN"));
        } else {
            typeIconLabel.setIcon(null);
            markIconLabel.setIcon(null);
            typeLabel.setText(null);
        }
        // A null or blank title leaves the title label empty, so no bare prefix is shown.
        if (title == null || title.trim().isEmpty()) {
            titleLabel.setText(null);
        } else {
            titleLabel.setText(TITLE_PREFIX + title);
        }
        messageEditorPane.setText(message);
        // Fixing the width with a height of 1 makes the editor report the height of its text
        // wrapped at that width. For example, 400 minus 60 gives 340; a wrapped height of 48 plus
        // a heightDifference of 30 gives a row 78 high.
        messageEditorPane.setSize(new Dimension(viewWidth - widthDifference, 1));
        final int newViewHeight = messageEditorPane.getPreferredSize().height + heightDifference;
        // Only the height changes; the preferred width stays as measured.
        setPreferredSize(new Dimension(getPreferredSize().width, newViewHeight));
        typeLabel.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        titleLabel.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        messageEditorPane.setForeground(isSelected ? FOREGROUND_SELECTED : FOREGROUND_UNSELECTED);
        // The background is always set to the selection colour, but an unselected row is not
        // opaque, so the parent shows through instead.
        setOpaque(isSelected);
        setBackground(BACKGROUND_SELECTED);
    }
    
    /**
     * In the layout, the type and mark icons stack in the left column, and the type and title row
     * sits above the message, which stretches to the right. The placeholder icons and texts are
     * replaced by setup.
     */
    private void initComponents() {
        typeIconLabel = new JLabel();
        markIconLabel = new JLabel();
        typeLabel = new JLabel();
        titleLabel = new JLabel();
        messageEditorPane = new JEditorPane();

        setOpaque(false);
        typeIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/info16_5.png"))); // NOI18N
        markIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/mark16.png"))); // NOI18N
        typeLabel.setText("[TYPE]");
        titleLabel.setText("[TITLE]");
        messageEditorPane.setEditable(false);
        messageEditorPane.setBorder(null);
        // The editor is transparent so that the panel's selection background shows behind the
        // message.
        messageEditorPane.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(typeIconLabel)
                    .addComponent(markIconLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(typeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(messageEditorPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(typeLabel)
                    .addComponent(typeIconLabel)
                    .addComponent(titleLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(markIconLabel)
                    .addComponent(messageEditorPane))
                .addContainerGap())
        );
    }

    private void postInit() {
        typeLabel.setFont(typeLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        // The message uses the label font, so its text matches the labels in size; this runs after
        // the measurement in the constructor.
        messageEditorPane.setFont(typeIconLabel.getFont());
    }
    
}
