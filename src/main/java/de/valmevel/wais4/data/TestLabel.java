/*
 * Holds program-wide settings and fixed German label texts as static fields that any class can
 * read without creating an instance. Many arrays are parallel: the subtest name, short name,
 * explanation and score range arrays each have 23 entries in one order. The central subtest arrays
 * repeat the first 15 of those. The three interpretation methods sort a score into five bands with
 * the same thresholds and return the matching entry of their own array. A few fields are non-final
 * and can be changed at runtime, including the user directory, which is worked out on first
 * request and then kept.
 */
package de.valmevel.wais4.data;

import de.valmevel.tools.misc.OSValidator;
import de.valmevel.wais4.WAIS4;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.prefs.Preferences;

import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Class for storing global options and static final data fields.
 */
public class TestLabel {
    /**
     * Decimal format symbols of the default locale.
     */
    public static final DecimalFormatSymbols DFS = new DecimalFormatSymbols();

    public static final String VENDOR = "Pearson-Datenserver";
    /**
     * A per-user preferences node for the package of the main application class, so values stored
     * through it are shared by every class that uses this constant.
     */
    public static final Preferences PREFS = Preferences.userNodeForPackage(WAIS4.class);
    public static final int DISCOVERY_PORT = 27667;
    /**
     * Read once from the current look-and-feel defaults when this class is initialized, so a later
     * look-and-feel change does not update it. UIManager returns null if the key is not defined.
     */
    public static final Color BACKGROUND = UIManager.getColor("Panel.background");
    public static final int REGISTRY_PORT = 27666;
    public static final String TEST_NAME = "WAIS-IV";

    /**
     * Username for database access.
     */
    public static final String USERNAME = "default_user";

    /**
     * Password for database access.
     */
    public static final String DB_PASSWORD = "default_password";

    /**
     * Password for file encryption.
     */
    public static final String FILE_PASSWORD = "file_password";

    /**
     * The empty string means the directory has not been worked out yet; getUserDir fills it on its
     * first call and returns the stored value afterwards.
     */
    private static String userdir = "";
    /**
     * Public and non-final, so these two values can be replaced at runtime by any caller; readers
     * see whatever was last assigned.
     */
    public static String HELPSET = "help/helpset.hs";
    public static String TITLE = "WAIS-IV: Wechsler Adult Intelligence Scale - Fourth Edition";

    /**
     * Evaluated once at class initialization, so the result is fixed for the whole run.
     */
    public static final boolean MAC = OSValidator.isMac();

    /**
     * Public, static and mutable, with a default of false; every class sees and changes the same
     * single value.
     */
    public static boolean blockDialog = false;

    /**
     * Index 0 holds a placeholder for an unset value, and indexes 1 and 2 hold the two German
     * adjectives, so a sex code can index this array directly.
     */
    public static final String[] SEX_ADJECTIVE = {"---", "männlich", "weiblich"};

    /**
     * Descriptions of IQ scores. 
     * */
    public static final String[] INTERPRETATION = {
        "weit überdurchschnittlich",
        "überdurchschnittlich",
        "durchschnittlich",
        "unterdurchschnittlich",
        "weit unterdurchschnittlich",
    };
    /**
     * Same order and length as INTERPRETATION, highest band first, but with the German ending that
     * fits after a masculine or dative article; getFlectedInterpretation indexes it.
     */
    public static final String[] FLECTED_INTERPRETATION = {
        "weit überdurchschnittlichen", "überdurchschnittlichen", "durchschnittlichen",
        "unterdurchschnittlichen", "weit unterdurchschnittlichen",
    };
    /**
     * Same band order again, with the neuter ending, read by getFlectedInterpretation2; all three
     * arrays must keep five entries in matching order.
     */
    public static final String[] FLECTED_INTERPRETATION2 = {
        "weit überdurchschnittliches", "überdurchschnittliches", "durchschnittliches",
        "unterdurchschnittliches", "weit unterdurchschnittliches",
    };
    /**
     * WAIS labels and explanations. 
     * */
    public static final String[] SCALE = {"SV", "WLD", "AGD", "VG", "Gesamt"};
    /**
     * The first five entries equal SCALE, and index 5 adds the general ability index, so code can
     * use SCALE2 wherever that sixth scale is needed without moving the others.
     */
    public static final String[] SCALE2 = {"SV", "WLD", "AGD", "VG", "Gesamt", "AFI"};
    /**
     * Long names in the same order as SCALE, so an index into one array also fits the other.
     */
    public static final String[] SCALE_LONG = {"Sprachverständnis",
        "Wahrnehmungsgebundenes Logisches Denken", "Arbeitsgedächtnis", 
        "Verarbeitungsgeschwindigkeit", "Gesamt-IQ"};
    /**
     * Extends SCALE_LONG by the general ability index at index 5, matching SCALE2 position for
     * position.
     */
    public static final String[] SCALE_LONG2 = {"Sprachverständnis",
        "Wahrnehmungsgebundenes Logisches Denken", "Arbeitsgedächtnis", 
        "Verarbeitungsgeschwindigkeit", "Gesamt-IQ", "Allgemeiner Fähigkeitsindex"};
    /**
     * Indexes 0 to 14 are the fifteen subtests and match CENTRAL_SUBTEST. Indexes 15 to 22 are
     * additional scores built from those subtests, such as forward, backward and sequential digit
     * spans. SUBTEST_SHORT, SUBTEST_EXPLANATION and SUBTEST_RANGE use the same indexes.
     */
    public static final String[] SUBTEST = {"Mosaik-Test", "Gemeinsamkeiten finden", 
        "Zahlen nachsprechen", "Matrizen-Test", "Wortschatz-Test", "Rechnerisches Denken",
        "Symbol-Suche", "Visuelle Puzzles", "Allgemeines Wissen",
        "Zahlen-Symbol-Test", "Buchstaben-Zahlen-Folgen", "Formenwaage",
        "Allgemeines Verständnis", "Durchstreich-Test", "Bilder ergänzen",
        "Mosaik-Test ohne Zeitbonus", "Zahlen nachsprechen vorwärts", 
        "Zahlen nachsprechen rückwärts", "Zahlen nachsprechen sequentiell",
        "Längste Zahlenspanne vorwärts", "Längste Zahlenspanne rückwärts",
        "Längste Zahlenspanne sequentiell", "Längste Buchstaben-Zahlen-Folge",
    };
    /**
     * Abbreviations parallel to SUBTEST; for example, index 9 is "ZST" for "Zahlen-Symbol-Test"
     * and index 15 is "MT-OZ" for the block test scored without time bonus.
     */
    public static final String[] SUBTEST_SHORT = {"MT", "GF", "ZN", "MZ", "WT", "RD",
        "SYS", "VP", "AW", "ZST", "BZF", "FW", "AV", "DT", "BE", "MT-OZ", "ZN-V",
        "ZN-R", "ZN-S", "LZ-V", "LZ-R", "LZ-S", "LBZF",
    };
    /**
     * The first fifteen names of SUBTEST in the same order, for code that only deals with the
     * fifteen subtests and not the additional scores.
     */
    public static final String[] CENTRAL_SUBTEST = {"Mosaik-Test", "Gemeinsamkeiten finden", 
        "Zahlen nachsprechen", "Matrizen-Test", "Wortschatz-Test", "Rechnerisches Denken",
        "Symbol-Suche", "Visuelle Puzzles", "Allgemeines Wissen",
        "Zahlen-Symbol-Test", "Buchstaben-Zahlen-Folgen", "Formenwaage",
        "Allgemeines Verständnis", "Durchstreich-Test", "Bilder ergänzen",
    };
    /**
     * The first fifteen abbreviations of SUBTEST_SHORT, parallel to CENTRAL_SUBTEST.
     */
    public static final String[] CENTRAL_SUBTEST_SHORT = {"MT", "GF", "ZN", "MZ", "WT", 
        "RD", "SYS", "VP", "AW", "ZST", "BZF", "FW", "AV", "DT", "BE",
    };

    /**
     * Path used by the user, initialized with the default directory.
     */
    public static String path = FileSystemView.getFileSystemView().getDefaultDirectory().toString();

    /**
     * Headings of the comment sections.
     */
    public static final String[] COMMENTS = {
        "Gründe für die Überweisung/Bestehende Beschwerde(n)",
        "Sprache (z. B. erste/Mutter-/andere Sprache, Flüssigkeit, Artikulation)",
        "Äußeres Erscheinungsbild",
        "Visuelle/auditive/motorische Probleme (Wurden die Probleme ausgeglichen, z. B. durch eine Brille oder Hörhilfe?)",
        "Aufmerksamkeit und Konzentration",
        "Einstellung zur Testung (z. B. zugewandt, Antwortbereitschaft, Arbeitsgewohnheiten, Interesse, Motivation, Reaktion auf Erfolg/Misserfolg)",
        "Affekt/Stimmungslage",
        "Ungewöhnliche Verhaltensweisen/Formulierung (z. B. Perseverationen, stereotype Bewegungen, bizarre und untypische Formulierungen)",
        "Andere Bemerkungen",
    };

    /**
     * Returns the path to the user's application directory.
     * @return Path to the user's application directory.
     */
    public static String getUserDir ()
    {
        // The length check makes the directory be computed only once; after the first call the
        // stored value is returned even if the system properties change.
        if (userdir.length() == 0) {
            // The home-directory path is set first and kept on systems whose os.name does not
            // contain "win".
            userdir = System.getProperty("user.home") + File.separator + "WAIS-IV";
            // On Windows, use %APPDATA%
            if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
                // Replaces the home-based path when the lowercased os.name contains "win", so on
                // Windows the directory is placed under the APPDATA folder.
                userdir = System.getenv("APPDATA") + File.separator + "WAIS-IV";
            }
        }
        return userdir;
    }
    /**
     * Explanations for subtests. Each array must have the same order as the
     * corresponding SUBTEST array. For default/unavailable explanation, insert
     * an empty string at the respective position.
     */
    public static final String[] SUBTEST_EXPLANATION = {"Der ‚Mosaik-Test‘ gehört zu den Kerntests des wahrnehmungsgebundenen logischen Denkens. Mit Hilfe von zweifarbigen Würfeln soll die Testperson unterschiedlich komplexe Mustervorlagen innerhalb einer vorgegebenen Zeit nachbauen. Der Test soll die Fähigkeit erfassen, abstrakte visuelle Reize zu analysieren und zu integrieren.",
        "Der Untertest ‚Gemeinsamkeiten finden‘ zählt zu den Kerntests im Index Sprachverständnis. Er erfasst verbale Konzeptbildung und verbales Schlussfolgern.", 
        "Das ‚Zahlen nachsprechen‘ gehört zu den Kerntests des Index Arbeitsgedächtnis und besteht aus den drei Aufgabenteilen ‚Zahlen nachsprechen vorwärts‘, ‚Zahlen nachsprechen rückwärts‘ und ‚Zahlen nachsprechen sequentiell‘.", 
        "Der ‚Matrizen-Test‘ ist der zweite Kerntest des Index Wahrnehmungsgebundenes Logisches Denken. Die Person betrachtet eine unvollständige Matrize oder Reihe und wählt aus fünf Antwortmöglichkeiten das fehlende Teil aus. Der Test erfasst fluide Intelligenz, visuelle Fähigkeiten, Klassifikationsfähigkeiten, räumlich-konstruktive Fähigkeiten, das Wissen über Beziehungen zwischen einem Teil und dem Ganzen, die simultane Verarbeitung und Wahrnehmungsorganisation.", 
        "Der ‚Wortschatz-Test‘ ist der zweite Kerntest des Index Sprachverständnis. Personen benennen Objekte, die als Bild vorgelegt werden oder sie erklären schriftlich oder mündlich dargebotene Konzepte. Er erfasst den Wortschatz und die Konzeptbildung einer Person.", 
        "Der Untertest ‚Rechnerisches Denken‘ zählt zu den Kerntests des Arbeitsgedächtnisses. Die Person löst eine Serie von mündlich vorgegebenen Rechenaufgaben. Dafür sind Fähigkeiten der mentalen Manipulation, Konzentration, Aufmerksamkeit, Kurz- und Langzeitgedächtnis, numerisches Schlussfolgern und geistige Wachheit erforderlich.", 
        "‚Symbol-Suche‘ gehört zu den Kerntests des Index Verarbeitungsgeschwindigkeit. Die Testperson vergleicht in einer begrenzten Zeit eine Gruppe von abstrakten Symbolen mit einem Zielsymbol und gibt an, ob sich das Zielsymbol in der Suchgruppe befindet.", 
        "Der Untertest ‚Visuelle Puzzles‘ ist der dritte Kerntest des Index Wahrnehmungsgebundenes Logisches Denken. Innerhalb einer bestimmten Zeitgrenze soll die Testperson ein abgebildetes Puzzle aus drei auszuwählenden Puzzleteilen rekonstruieren. Der Test erfasst das nonverbale Schlussfolgern und die Fähigkeit, abstrakte Stimuli zu analysieren und zu integrieren.", 
        "Der dritte Kerntest des Index Sprachverständnis ist das ‚Allgemeine Wissen‘. Die Person beantwortet Fragen zu allgemein bekannten Ereignissen, Sachverhalten, Orten und Persönlichkeiten. Der Untertest erfasst die Fähigkeit, allgemeines Faktenwissen anzusammeln, zu behalten und wieder abzurufen.", 
        "Der ‚Zahlen-Symbol-Test‘ gehört zu den Kerntests der Verarbeitungsgeschwindigkeit. Einer Serie einfacher Ziffern soll die Testperson abstrakte Symbole zuordnen.", 
        "Der Untertest ‚Buchstaben-Zahlen-Folgen‘ kann als optionaler Untertest des Index Arbeitsgedächtnis für die Altersgruppe 16;00 bis 69;11 eingesetzt werden. Der Person werden eine Reihe von Buchstaben und Zahlen vorgegeben, die in aufsteigender bzw. alphabetischer Reihenfolge wiedergegeben werden müssen.", 
        "Der optionale Untertest ‚Formenwaage‘ kann in der Altersgruppe zwischen 16;0 und 69;11 Jahren eingesetzt werden. Er erfasst das wahrnehmungsgebundene logische Denken.", 
        "Der Untertest ‚Allgemeines Verständnis‘ gehört zu den optionalen Untertests des Index Sprachverständnis. Die Person beantwortet Fragen, die das Verständnis von allgemeinen Prinzipien und sozialen Situationen oder Regeln erfordern. Mit diesem Untertest werden verbales Schlussfolgern und Konzeptbildung, verbales Verständnis und Ausdrucksvermögen, die Fähigkeit, vergangene Erfahrung zu evaluieren und gewinnbringend zu nutzen, die Fähigkeit praktisches Wissen und Urteilsvermögen zu zeigen, erfasst.", 
        "Der ‚Durchstreich-Test‘ ist ein optionaler Untertest der Verarbeitungsgeschwindigkeit, der für die Altersgruppe 16;00 bis 69;11 eingesetzt werden kann. Die Person betrachtet eine Bilderanordnung aus verschiedenen, ähnlichen Symbolen und markiert in einer begrenzten Zeit die Zielsymbole.", 
        "‚Bilder ergänzen‘ ist ein optionaler Untertest des Index Wahrnehmungsgebundenes Logisches Denken. Die Person sieht eine Reihe von Bildern und zeigt oder benennt das wesentliche Teil oder Detail, das auf dem jeweiligen Bild fehlt.",
        "", "", "", "", "", "", "", ""};

    /**
     * One explanation for each of the five entries of SCALE, in the same order; the sixth scale in
     * SCALE2 has no entry here and its text is held separately in AFI_EXPLANATION.
     */
    public static final String[] SHORT_SCALE_EXPLANATION = {
        "Der Index 'Sprachverständnis' ist ein Maß für die sprachliche Begriffsbildung, das sprachliche Schlussfolgern und das erworbene Wissen.",
        "Der Index 'Wahrnehmungsgebundenes Logisches Denken' bildet ein Maß für wahrnehmungsgebundenes und fluides Schlussfolgern, räumliches Vorstellungsvermögen und visuo-motorische Integration.",
        "Aufgaben des Index 'Arbeitsgedächtnis' erfordern die Fähigkeit, Informationen zeitweise im Gedächtnis zu behalten, Operationen oder Manipulationen damit durchzuführen und ein Ergebnis zu produzieren. Das Arbeitsgedächtnis umfasst Aufmerksamkeit, Konzentration, mentale Kontrolle und Schlussfolgern.",
        "Der Index 'Verarbeitungsgeschwindigkeit' liefert ein Maß für die Fähigkeit, einfache visuelle Informationen schnell und korrekt zu erfassen, sie in eine Abfolge zu bringen oder sie zu unterscheiden.",
        "Der Gesamt-IQ wird aus den 10 Kerntests gebildet und stellt einen Wert dar, der besonders aussagekräftig für den g-Faktor oder das allgemeine intellektuelle Niveau ist."
    };
    /**
     * The text for index 5 of SCALE2 and SCALE_LONG2, kept apart from SHORT_SCALE_EXPLANATION so
     * that array stays parallel to the five-entry SCALE.
     */
    public static final String AFI_EXPLANATION =
        "Der 'Allgemeine Fähigkeitsindex' stellt wie der Gesamt-IQ eine Einschätzung " +
        "der allgemeinen Leistungsfähigkeit dar, verzichtet jedoch auf die " +
        "Berücksichtigung von Arbeitsgedächtnis und Verarbeitungsgeschwindigkeit. " +
        "Er kann dazu verwendet werden, um durch den Vergleich mit dem Gesamt-IQ " +
        "den Einfluss des Arbeitsgedächtnisses und der Verarbeitungsgeschwindigkeit " +
        "auf das Leistungsniveau zu ermitteln. Der Allgemeine Fähigkeitsindex ist eine " +
        "optionale Erweiterung der Ergebnisdarstellung, der weniger sensitiv gegenüber " +
        "Einflüssen von AGD und VG ist als der Gesamt-IQ. Das zuverlässigste Ergebnis " +
        "für die allgemeinen kognitiven Fähigkeiten einer Person stellt der Gesamt-IQ dar.";

    /**
     * Score range per subtest, in the order of SUBTEST.
     */
    public static final int[] SUBTEST_RANGE = {66,36,48,26,57,22,60,26,26,135,30,
        27,36,72,24, 48, 16 , 16, 16, 9, 9, 9, 8,};

    /**
     * Maps a score to a band by checking upper bounds from lowest to highest. Each bound is
     * exclusive, so a boundary value goes to the higher band. For example, 69 gives index 4, 70
     * gives index 3, 114 gives index 2, 115 gives index 1, and anything from 130 up gives index 0.
     * Negative values fall into the lowest band.
     */
    public static String getInterpretation(int index)
    {
        // The thresholds 70, 85, 115 and 130 appear again in both flected methods, so changing a
        // band here needs the same change there, or the three texts for one score would disagree.
        if (index < 70) {
            return INTERPRETATION[4];
        } else if (index < 85) {
            return INTERPRETATION[3];
        } else if (index < 115) {
            return INTERPRETATION[2];
        } else if (index < 130) {
            return INTERPRETATION[1];
        }
        // Reached only when the score is 130 or more, so there is no upper limit on the top band.
        return INTERPRETATION[0];
    }

    /**
     * Uses the same bands as getInterpretation but returns the word with the "-en" ending. For
     * example, 100 is at least 85 and below 115, so it returns index 2, "durchschnittlichen".
     */
    public static String getFlectedInterpretation(int index)
    {
        if (index < 70) {
            return FLECTED_INTERPRETATION[4];
        } else if (index < 85) {
            return FLECTED_INTERPRETATION[3];
        } else if (index < 115) {
            return FLECTED_INTERPRETATION[2];
        } else if (index < 130) {
            return FLECTED_INTERPRETATION[1];
        }
        return FLECTED_INTERPRETATION[0];
    }

    /**
     * Uses the same bands again but returns the "-es" ending. For example, 125 is at least 115 and
     * below 130, so it returns index 1, "überdurchschnittliches".
     */
    public static String getFlectedInterpretation2(int index)
    {
        if (index < 70) {
            return FLECTED_INTERPRETATION2[4];
        } else if (index < 85) {
            return FLECTED_INTERPRETATION2[3];
        } else if (index < 115) {
            return FLECTED_INTERPRETATION2[2];
        } else if (index < 130) {
            return FLECTED_INTERPRETATION2[1];
        }
        return FLECTED_INTERPRETATION2[0];
    }
}
