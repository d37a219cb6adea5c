/*
 * Launches the real application through Main.main and drives its window and dialogs the way a user
 * would, checking what each button, chooser and dialog does. Each test starts from a freshly shown
 * frame held in jf, with the stored "save" preference cleared and a temporary folder for the files
 * it writes. Clicks that open modal dialogs are posted with invokeLater so the test thread stays
 * free, and waitFor then polls on the event thread until the expected dialog or content appears.
 * The helpers build on each other: abrir opens a chooser, approve or open picks a file, and press
 * or message reads and closes the resulting message.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real window that Main.main builds. */
class MainTest {
    /**
     * JUnit makes a new folder for each test; texto and imagem always write the same names in it,
     * so a second call overwrites the first file.
     */
    @TempDir
    Path dir;
    /**
     * Reassigned by chooserOpensInTheLastFolder when it relaunches the application.
     */
    JFrame jf;

    @BeforeEach
    void start() throws Exception {
        // Removing the stored folder makes the chooser start without a folder remembered from an
        // earlier test, which chooserOpensInTheLastFolder relies on.
        Preferences.userRoot().node("Main").remove("save");
        jf = launch();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Disposes dialogs as well as the frame, so a modal dialog left open by a failed
            // assertion cannot leak into the next test.
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    JFrame launch() throws Exception {
        // Older frames are disposed first so that the probe below can only find the window this
        // call creates.
        for (Frame f : Frame.getFrames()) f.dispose();
        Main.main(new String[0]);
        return (JFrame) waitFor(() -> {
            for (Frame f : Frame.getFrames()) if (f.isShowing()) return f;
            return null;
        });
    }

    /**
     * Calls the probe up to 100 times, 50 ms apart (about 5 s). A null result means "not yet", any
     * other value ends the wait, and an exception from the probe is rethrown at once.
     */
    static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            AtomicReference<T> found = new AtomicReference<>();
            AtomicReference<Exception> error = new AtomicReference<>();
            // The probe runs on the event thread so it reads Swing state consistently.
            SwingUtilities.invokeAndWait(() -> {
                try { found.set(probe.call()); } catch (Exception e) { error.set(e); }
            });
            if (error.get() != null) throw error.get();
            if (found.get() != null) return found.get();
            Thread.sleep(50);
        }
        throw new AssertionError("nothing showed up");
    }

    /**
     * Walks the whole component tree depth first, in getComponents order, so get(0) is the first
     * match in that order; a matching container is added and then searched as well.
     */
    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) out.add(type.cast(child));
            if (child instanceof Container) out.addAll(all((Container) child, type));
        }
        return out;
    }

    /**
     * Searches only showing JDialogs, never the main frame, and returns the first match in the
     * first such dialog.
     */
    static <T extends Component> T showing(Class<T> type) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty()) return all(w, type).get(0);
            return null;
        });
    }

    /**
     * Needs an exact text match; otherwise orElseThrow ends the test with NoSuchElementException.
     */
    JButton button(Container c, String text) {
        return all(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /**
     * Takes the view of the first scroll pane in the frame as the text pane.
     */
    JTextPane pane() {
        return (JTextPane) all(jf, JScrollPane.class).get(0).getViewport().getView();
    }

    /**
     * The first text field found in the frame.
     */
    JTextField senha() {
        return all(jf, JTextField.class).get(0);
    }

    /** Abrir, then the option; returns the chooser that opens. */
    JFileChooser abrir(String option) throws Exception {
        // Posted with invokeLater because the click opens a modal dialog, and invokeAndWait would
        // block until that dialog closes.
        SwingUtilities.invokeLater(button(jf, "Abrir")::doClick);
        JOptionPane pergunta = showing(JOptionPane.class);
        // option must match a button label of the question dialog exactly.
        SwingUtilities.invokeLater(button(pergunta, option)::doClick);
        return showing(JFileChooser.class);
    }

    /**
     * The file is selected before approving so that the approval uses it.
     */
    static void approve(JFileChooser fc, File f) {
        SwingUtilities.invokeLater(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    /** Waits for a message dialog, returns its text and closes it with OK. */
    static String message() throws Exception {
        JOptionPane msg = showing(JOptionPane.class);
        String text = String.valueOf(msg.getMessage());
        // Clicks the dialog's first button, then waits until the dialog hides so the next
        // showing() cannot find this same dialog again.
        SwingUtilities.invokeLater(all(msg, JButton.class).get(0)::doClick);
        waitFor(() -> msg.isShowing() ? null : true);
        return text;
    }

    File texto(String content) throws Exception {
        return Files.writeString(dir.resolve("notas.txt"), content).toFile();
    }

    File imagem() throws Exception {
        File f = dir.resolve("foto.png").toFile();
        // A 10x10 image; the application shows it 432 pixels wide, as openImageShowsItOrTheError
        // checks.
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Clicks the button, returns the message it shows and closes it. */
    String press(String text) throws Exception {
        // Only for buttons that end in a message dialog; otherwise message() gives up after about
        // 5 s with an AssertionError.
        SwingUtilities.invokeLater(button(jf, text)::doClick);
        return message();
    }

    /** Approves f in the chooser and waits for the pane to show it. */
    void open(JFileChooser fc, File f) throws Exception {
        approve(fc, f);
        // Loading counts as finished as soon as the document has any content.
        waitFor(() -> pane().getDocument().getLength() == 0 ? null : true);
    }

    @Test
    void startShowsTheWindow() throws Exception {
        assertEquals("EncryptPATH", jf.getTitle());
        assertNotNull(jf.getIconImage());
        // The logo label is recognised by its 200 pixel wide icon.
        assertTrue(all(jf, JLabel.class).stream().anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() == 200));
        for (String b : new String[] {"Abrir", "Encriptar", "Decriptar", "Reset"}) assertTrue(button(jf, b).isShowing());
        assertTrue(pane().isShowing());
        assertTrue(all(jf, JLabel.class).stream().anyMatch(l -> l.getBorder() instanceof TitledBorder
                && "Senha:".equals(((TitledBorder) l.getBorder()).getTitle())));
        assertTrue(senha().isShowing());
    }

    @Test
    void openImageShowsItOrTheError() throws Exception {
        open(abrir("Imagem"), imagem());
        // The image is inserted as an icon attribute on the first character of the styled
        // document.
        Icon icon = StyleConstants.getIcon(pane().getStyledDocument().getCharacterElement(0).getAttributes());
        assertEquals(432, icon.getIconWidth());

        // A file that does not exist leads to an error message instead of content.
        approve(abrir("Imagem"), dir.resolve("nada.png").toFile());
        assertTrue(message().startsWith("Erro ! "));
    }

    @Test
    void openTextShowsItsLinesOrCancelado() throws Exception {
        open(abrir("Arquivo de Texto"), texto("linha um\nlinha dois"));
        // Every line is shown followed by a newline, so the text ends in "\n" although the file
        // does not.
        assertEquals("linha um\nlinha dois\n", pane().getText());

        JFileChooser fc = abrir("Arquivo de Texto");
        SwingUtilities.invokeLater(fc::cancelSelection);
        assertEquals("Cancelado", message());

        approve(abrir("Arquivo de Texto"), dir.resolve("nada.txt").toFile());
        assertTrue(message().startsWith("Erro ! "));
    }

    @Test
    void encriptarXorsTheFileWithTheSenha() throws Exception {
        // Shows the same message with no file opened and, below, with a file but an empty field,
        // so both are required.
        assertEquals("Abra um arquivo e digite a senha", press("Encriptar"));
        byte[] plain = "segredo do arquivo".getBytes();
        File f = texto(new String(plain));
        open(abrir("Arquivo de Texto"), f);
        assertEquals("Abra um arquivo e digite a senha", press("Encriptar"));
        senha().setText("abc");
        assertEquals("Encriptado com sucesso", press("Encriptar"));
        byte[] expected = new byte[plain.length];
        // Repeating-key XOR: byte 3 uses 'a' again, since 3 % 3 = 0. The text is ASCII, so bytes
        // and chars line up.
        for (int i = 0; i < plain.length; i++) expected[i] = (byte) (plain[i] ^ "abc".charAt(i % 3));
        // Encryption overwrites the opened file itself.
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));

        Files.delete(f.toPath());
        // The file is read from disk at the moment of the click, so deleting it after opening
        // leads to the error path.
        assertTrue(press("Encriptar").startsWith("Erro ! "));
    }

    @Test
    void decriptarGivesBackTheOriginal() throws Exception {
        File f = texto("segredo do arquivo");
        open(abrir("Arquivo de Texto"), f);
        assertEquals("Abra um arquivo e digite a senha", press("Decriptar"));
        senha().setText("senha");
        // Encrypting first means that decrypting with the same key XORs each byte a second time,
        // which gives back the original.
        press("Encriptar");
        assertEquals("Decriptado com sucesso", press("Decriptar"));
        assertEquals("segredo do arquivo", Files.readString(f.toPath()));
    }

    @Test
    void resetClearsSenhaAndPane() throws Exception {
        open(abrir("Arquivo de Texto"), texto("linha"));
        senha().setText("abc");
        // invokeAndWait is enough here because Reset opens no dialog.
        SwingUtilities.invokeAndWait(button(jf, "Reset")::doClick);
        assertEquals("", senha().getText());
        assertEquals("", pane().getText());
    }

    @Test
    void aboutOpensTheDialog() throws Exception {
        JLabel about = all(jf, JLabel.class).stream().filter(l -> "About".equals(l.getText())).findFirst().orElseThrow();
        // The About entry is a label, not a button, so the test posts a synthetic single click at
        // (5, 5) instead of calling doClick.
        SwingUtilities.invokeLater(() -> about.dispatchEvent(
                new MouseEvent(about, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        // The first label in a showing dialog leads to its window, the About dialog.
        JLabel first = showing(JLabel.class);
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(first);
        assertEquals("About", dialog.getTitle());
        assertTrue(dialog.isModal());
        List<JLabel> labels = all(dialog, JLabel.class);
        // The first label carries a 40 pixel icon; the rest are checked as texts in order, so
        // reordering them breaks this test.
        assertEquals(40, labels.get(0).getIcon().getIconWidth());
        assertEquals(List.of("EncryptPATH", "Version: 1.0", "Copyright© 2024, by Joana Ribeiro",
                "contato@mail.example", "All Rights Reserved."), labels.stream().skip(1).map(JLabel::getText).toList());
    }

    @Test
    void chooserOpensInTheLastFolder() throws Exception {
        File pasta = Files.createDirectory(dir.resolve("pasta")).toFile();
        File f = pasta.toPath().resolve("notas.txt").toFile();
        Files.writeString(f.toPath(), "linha");
        open(abrir("Arquivo de Texto"), f);

        // Relaunching keeps the stored folder, because the preference is only cleared before each
        // test.
        jf = launch();
        JFileChooser fc = abrir("Arquivo de Texto");
        assertEquals(pasta, fc.getCurrentDirectory());
        // The directory is changed and then cancelled; the stored value stays the earlier folder,
        // so cancelling does not store the chooser's directory.
        SwingUtilities.invokeLater(() -> {
            fc.setCurrentDirectory(dir.toFile());
            fc.cancelSelection();
        });
        message();
        assertEquals(pasta.getPath(), Preferences.userRoot().node("Main").get("save", null));
    }

    @Test
    void textChooserListsAllFilesAfterAnImage() throws Exception {
        // An image chooser is used first, so this checks that its filter does not carry over into
        // the text chooser.
        open(abrir("Imagem"), imagem());
        JFileChooser fc = abrir("Arquivo de Texto");
        File f = texto("linha depois da imagem");
        assertTrue(fc.getFileFilter().accept(f));
        open(fc, f);
        assertEquals("linha depois da imagem\n", pane().getText());
    }
}
