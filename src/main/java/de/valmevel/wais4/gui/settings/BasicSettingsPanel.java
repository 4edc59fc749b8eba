/*
 * Builds the display settings page: the constructor loads a grayscale switch, a protocol viewer
 * choice and five report-section switches from Preferences and lays them out with a JGoodies form.
 * getSettings turns the same widgets back into string key/value pairs. The grayscale box is the
 * inverse of the stored "color" flag in both directions, and reset restores the same defaults the
 * constructor falls back to.
 */
package de.valmevel.wais4.gui.settings;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class BasicSettingsPanel extends SettingsPanel {

    /**
     * Display labels for the report sections; index i pairs with reportCheckbox[i] and with the
     * i-th preference key used in the constructor and getSettings.
     */
    private final String[] reportLabels = new String[]{"Analyseseite 1 (Indexwerte und Profile)",
            "Diskrepanzvergleiche","Hinweise zur Auswertung","Verhaltensbeobachtungen", "Kurzreport"};

    private static final long serialVersionUID = -2299399232891313044L;
    /**
     * Sized from reportLabels, so a new section needs a label here plus a matching key at the same
     * index in both key arrays.
     */
    private final JCheckBox[] reportCheckbox = new JCheckBox[reportLabels.length];
    /**
     * Index 0 is the internal viewer and index 1 the external program; the index itself is what
     * gets stored as "viewer".
     */
    private final JComboBox viewerBox = new JComboBox(new String[]{"interne Anzeige", "externes Programm"});
    private final JCheckBox colorCheckbox = new JCheckBox();
    private final CellConstraints cc = new CellConstraints();

    public BasicSettingsPanel(Preferences prefs) {
        super();
        setName("Darstellung");

        // Basis-Daten:
        this.colorCheckbox.setSelected(!prefs.getBoolean("color",true));
        // A stored index outside 0..1 would make setSelectedIndex throw an
        // IllegalArgumentException.
        this.viewerBox.setSelectedIndex(prefs.getInt("viewer",0));
        // Keys must stay in the same order as in getSettings; a missing key defaults to true, so
        // every section is on until turned off.
        String[] keys = new String[]{"analysis1","analysis2","remarks","comments","report"};
        for(int i=0;i<keys.length;i++) {
            this.reportCheckbox[i] = new JCheckBox();
            this.reportCheckbox[i].setSelected(prefs.getBoolean(keys[i], true));
        }
        // Layout:
        PanelBuilder reportBuilder = new PanelBuilder(new FormLayout("3dlu, pref:grow, 3dlu, pref:grow, 3dlu",
                "8dlu, pref, 3dlu, pref,  3dlu, pref, 16dlu, pref, 3dlu, pref, 3dlu, pref, " +
                        "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 10dlu"),this);
        reportBuilder.addSeparator("Darstellung",cc.xyw(2,2,3,"fill, center"));
        reportBuilder.addLabel("Graustufen",cc.xy(2,4,"right, center"));
        reportBuilder.add(this.colorCheckbox, cc.xy(4, 4,"left, center"));
        reportBuilder.addLabel("Darstellung des Protokolls",cc.xy(2,6,"right, center"));
        reportBuilder.add(this.viewerBox, cc.xy(4, 6,"left, center"));
        reportBuilder.addSeparator("Protokollabschnitte",cc.xyw(2,8,3,"fill, center"));
        for(int i=1;i<this.reportLabels.length;i++) {
            // The row is 10+i*2, so i=1 lands on row 12 and i=4 on row 18, each a pref row between
            // 3dlu gaps.
            reportBuilder.addLabel( this.reportLabels[i],cc.xy(2,10+i*2,"right, center"));
            reportBuilder.add(this.reportCheckbox[i], cc.xy(4,10+i*2, "left, center"));
        }


    }
    @Override
    public HashMap<String, String> getSettings() {
        String[] keys = new String[]{"analysis1","analysis2","remarks","comments", "report"};
        HashMap<String,String> prefs = new HashMap<>();
        // Stored as the inverse of the checkbox, so a ticked grayscale box saves color=false. All
        // values are strings such as "false" or "1".
        prefs.put("color",""+!this.colorCheckbox.isSelected());
        prefs.put("viewer",""+this.viewerBox.getSelectedIndex());
        for(int i=0;i<this.reportCheckbox.length;i++) {
            prefs.put(keys[i],""+this.reportCheckbox[i].isSelected());
        }
        return prefs;
    }

    @Override
    public boolean check() {
        // No input here can be invalid, since every widget offers only fixed choices.
        return true;
    }

    @Override
    public void reset() {
        for(int i=0;i<this.reportCheckbox.length;i++) {
            this.reportCheckbox[i].setSelected(true);
        }
        this.viewerBox.setSelectedIndex(0);
        // Unticked grayscale means color=true, which matches the constructor's default.
        this.colorCheckbox.setSelected(false);

    }

    @Override
    public void stopPendingActions() {

    }



}
