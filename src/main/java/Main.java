/*
 * Builds a single Swing window that shows a chosen image or text file and rewrites that same file
 * in place by XOR-ing its bytes with a typed password. Everything is created inside main and
 * shared by the anonymous listeners: the file chooser fc holds the current file, tfLocal holds the
 * password, and textPane shows the content. The Abrir handler must run first so that fc has a
 * selected file. Encriptar and Decriptar then read that file whole, transform it and overwrite it.
 * Both run the same XOR, so applying either twice with the same password restores the original
 * bytes.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class Main {
    public static void main(String[] args) throws IOException, BadLocationException {
        try {
            // If the system look and feel can't be set, the default one stays in use and the error
            // is only printed.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The preference node is keyed by the class name. Its "save" entry remembers the folder of
        // the last opened file across runs, and the chooser starts there, or in the working
        // directory when nothing is stored yet.
        Preferences prefs = Preferences.userRoot().node(Main.class.getName());
        String save = "save";
        JFileChooser fc = new JFileChooser(prefs.get(save, new File(".").getAbsolutePath()));

        JFrame jf = new JFrame("EncryptPATH");
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setSize(488,600);
        jf.setLocationRelativeTo(null);
        jf.setResizable(false);
        // With a null layout every component below is placed by its own setBounds, and the fixed,
        // non-resizable frame size keeps those absolute positions valid.
        jf.setLayout(null);
        jf.getContentPane().setBackground(new Color(29, 29, 29));

        URL caminhoIcone = Main.class.getResource("iconeEP.png");
        Image icone = Toolkit.getDefaultToolkit().getImage(caminhoIcone);
        jf.setIconImage(icone);

        JLabel about = new JLabel("About");
        about.setBounds(1,3,50,10);
        about.setForeground(Color.WHITE);
        about.setFont(new Font("",Font.ITALIC,10));
        jf.add(about);

        ImageIcon imageIcon = new ImageIcon(Main.class.getResource("titulo.png"));
        // The logo is scaled to 200x80 to match the bounds of the label that shows it.
        imageIcon.setImage(imageIcon.getImage().getScaledInstance(200,80,Image.SCALE_SMOOTH));
        JLabel jlTitulo = new JLabel(imageIcon);
        jlTitulo.setBounds(140,3,200,80);
        jf.add(jlTitulo);

        // textPane is the shared viewer: the open handler fills it and reset clears it. It stays
        // read-only so the content can't be edited there.
        JTextPane textPane = new JTextPane();
        textPane.setBackground(Color.white);
        textPane.setEditable(false);

        JTextPane jlArquivo = new JTextPane();
        jlArquivo.setBounds(20,255,300,48);
        jf.add(jlArquivo);

        // Both scrollbars are always shown, so long or wide text and the scaled image can scroll
        // inside the 432x300 area.
        JScrollPane sp = new JScrollPane(textPane,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setBounds(20,120,432,300);
        sp.setBorder(BorderFactory.createLineBorder(Color.black,1));
        jf.add(sp);

        JButton abrir = new JButton("Abrir");
        abrir.setBounds(20, 85 ,101, 30);
        abrir.setFont(new Font("Roboto", Font.PLAIN, 13));
        jf.add(abrir);

        JButton Encriptar = new JButton("Encriptar");
        Encriptar.setBounds(130, 85, 101, 30);
        Encriptar.setFont(new Font("Roboto", Font.PLAIN, 13));
        jf.add(Encriptar);

        JButton Decriptar = new JButton("Decriptar");
        Decriptar.setBounds(240, 85, 101, 30);
        Decriptar.setFont(new Font("Roboto", Font.PLAIN, 13));
        jf.add(Decriptar);

        JButton reset = new JButton("Reset");
        reset.setBounds(350, 85, 101, 30);
        reset.setFont(new Font("Roboto", Font.PLAIN, 13));
        jf.add(reset);

        TitledBorder titulo = new TitledBorder("Senha:");
        titulo.setTitleColor(Color.white);
        titulo.setBorder(BorderFactory.createLineBorder(Color.white,1));
        titulo.setTitleFont(new Font(null, Font.PLAIN, 12));

        // The empty label only draws the titled "Senha:" frame. The text field below sits inside
        // its bounds, at 25,442 within the 20,425 430x48 box.
        JLabel jl = new JLabel();
        jl.setBorder(titulo);
        jl.setBounds(20,425,430,48);
        jf.add(jl);

        // tfLocal holds the password that both Encriptar and Decriptar read.
        JTextField tfLocal = new JTextField();
        tfLocal.setBounds(25,442,420,25);
        tfLocal.setBorder(BorderFactory.createLineBorder(Color.white,1));
        tfLocal.setFont(new Font("Roboto", Font.PLAIN, 12));
        tfLocal.setBackground(new Color(247, 247, 247, 247));
        tfLocal.setCaretColor(Color.black);
        tfLocal.setForeground(Color.black);
        tfLocal.setSelectionColor(new Color(29, 29, 29));
        tfLocal.setSelectedTextColor(Color.white);
        jf.add(tfLocal);

        abrir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jlArquivo.setText("");
                textPane.setText("");
                Object[] options = {"Imagem", "Arquivo de Texto", "Cancelar"};
                // showOptionDialog returns the index of the chosen option: 0 for the image, 1 for
                // the text file and 2 for Cancelar. Closing the dialog gives -1, which, like 2,
                // matches neither branch and does nothing.
                int response = JOptionPane.showOptionDialog(jf, "Escolha uma opção", "Abrir",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                if (response==0) {
                    fc.setDialogTitle("Selecione uma Imagem");
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fc.setFileFilter(new FileNameExtensionFilter("Imagens", "png", "jpeg", "jpg"));
                    int returnValue = fc.showOpenDialog(jf);
                    if (returnValue == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fc.getSelectedFile();
                        // The parent folder is stored so the next chooser opens there, in this run
                        // and in later ones.
                        prefs.put(save, selectedFile.getParent());
                        try {
                            // Reading the image first means a file that can't be read throws, and
                            // the catch reports it before anything is inserted.
                            ImageIO.read(selectedFile);
                            SimpleAttributeSet attributeSet = new SimpleAttributeSet();
                            StyleConstants.setItalic(attributeSet, true);
                            textPane.setCharacterAttributes(attributeSet, true);
                            StyledDocument doc = textPane.getStyledDocument();
                            // The icon attribute makes the pane draw the scaled image in place of
                            // the inserted text, so the string itself is not shown. The 432x300
                            // size matches the scroll pane.
                            Style style = doc.addStyle(null, null);
                            ImageIcon img2 = new ImageIcon(String.valueOf(fc.getSelectedFile()));
                            img2.setImage(img2.getImage().getScaledInstance(432,300,Image.SCALE_SMOOTH));
                            StyleConstants.setIcon(style, img2);
                            doc.insertString(doc.getLength(), "invisible text", style);
                        } catch (Exception eee) {
                            JOptionPane.showMessageDialog(jf, "Erro ! " + eee.getMessage());
                        }
                    }

                } else if (response == 1) {
                    fc.setDialogTitle("Selecione um Arquivo de Texto");
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // This resets the image-only filter left by the image branch so that any file
                    // can be chosen.
                    fc.setFileFilter(fc.getAcceptAllFileFilter());
                    int returnValue = fc.showOpenDialog(jf);

                    if (returnValue == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fc.getSelectedFile();
                        prefs.put(save, selectedFile.getParent());
                        try (BufferedReader reader = new BufferedReader(new FileReader(selectedFile))) {
                            StringBuilder contentBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // readLine drops line terminators, so a "\n" is appended after
                                // every line, including the last one even if the file had none.
                                contentBuilder.append(line).append("\n");
                            }
                            String content = contentBuilder.toString();
                            textPane.setText(content);
                            textPane.setSelectedTextColor(Color.white);
                            textPane.setSelectionColor(new Color(29, 29, 29));
                            textPane.setEditable(false);
                        } catch (Exception eee) {
                            JOptionPane.showMessageDialog(jf, "Erro ! " + eee.getMessage());
                        }
                    }
                    else{
                        // Only the text branch reports a cancelled chooser; the image branch
                        // returns without a message.
                        JOptionPane.showMessageDialog(jf, "Cancelado", "Abrir", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });

        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reset clears the password and the display but not fc's selected file, so
                // encrypting afterwards still targets the last file chosen.
                tfLocal.setText("");
                textPane.setText("");
            }
        });

        Encriptar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both checks are needed. fc.getSelectedFile() supplies the target, and a
                // non-empty password gives senhaBytes at least one byte, so the modulo below never
                // divides by zero.
                if (fc.getSelectedFile() == null || tfLocal.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(jf, "Abra um arquivo e digite a senha");
                    return;
                }
                try (FileInputStream fis = new FileInputStream(fc.getSelectedFile())) {
                    String senha = tfLocal.getText();
                    // getBytes uses the platform default charset, so the same password must
                    // produce the same bytes on the machine that later decrypts.
                    byte[] senhaBytes = senha.getBytes();
                    byte[] data = fis.readAllBytes();
                    int i = 0;
                    // Each byte is XOR-ed with the password byte at position i mod the key length,
                    // which cycles the key. For example, with "ab" (0x61, 0x62), bytes 0, 1 and 2
                    // use 0x61, 0x62 and 0x61. Writing data[i] during the loop is fine because b
                    // is read before its slot is overwritten.
                    for (byte b : data) {
                        data[i] = (byte) (b ^ senhaBytes[i % senhaBytes.length]);
                        i++;
                    }
                    // The output stream is opened only after readAllBytes holds the whole content
                    // in memory, because FileOutputStream truncates the file. The result then
                    // replaces the original file in place.
                    try (FileOutputStream fos =  new FileOutputStream(fc.getSelectedFile())) {
                        fos.write(data);
                    }
                    JOptionPane.showMessageDialog(jf, "Encriptado com sucesso");
                } catch (FileNotFoundException ex) {
                    JOptionPane.showMessageDialog(jf, "Erro ! " + ex.getMessage());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(jf, "Erro ! " + ex.getMessage());
                }
            }
        });

        Decriptar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (fc.getSelectedFile() == null || tfLocal.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(jf, "Abra um arquivo e digite a senha");
                    return;
                }
                try (FileInputStream fis = new FileInputStream(fc.getSelectedFile())) {
                    String senha = tfLocal.getText();
                    byte[] senhaBytes = senha.getBytes();
                    byte[] data = fis.readAllBytes();
                    int i = 0;
                    // This is the same transform as Encriptar, because XOR is its own inverse. For
                    // example, 0x41 ^ 0x61 = 0x20, and 0x20 ^ 0x61 = 0x41 restores the byte when
                    // the same password is used.
                    for (byte b : data) {
                        data[i] = (byte) (b ^ senhaBytes[i % senhaBytes.length]);
                        i++;
                    }
                    try (FileOutputStream fos =  new FileOutputStream(fc.getSelectedFile())) {
                        fos.write(data);
                    }
                    JOptionPane.showMessageDialog(jf, "Decriptado com sucesso");
                } catch (FileNotFoundException ex) {
                    JOptionPane.showMessageDialog(jf, "Erro ! " + ex.getMessage());
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(jf, "Erro ! " + ex.getMessage());
                }
            }
        });

        about.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A new About dialog is built on every click on the label.
                JDialog dialog = new JDialog(jf, "About");
                dialog.setSize(248,190);
                dialog.setLocationRelativeTo(null);
                dialog.setResizable(false);
                dialog.setLayout(null);
                dialog.getContentPane().setBackground(new Color(29, 29, 29));
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // The dialog is modal, so setVisible below blocks input to the frame until the
                // dialog is closed, and DISPOSE_ON_CLOSE then frees it.
                dialog.setModal(true);

                ImageIcon imageIcon = new ImageIcon(Main.class.getResource("iconeEP.png"));
                // The icon is scaled to 40x40 to fit the label placed at 7,13.
                imageIcon.setImage(imageIcon.getImage().getScaledInstance(40,40,Image.SCALE_SMOOTH));
                JLabel img = new JLabel(imageIcon);
                img.setBounds(7,13,40,40);
                img.setForeground(Color.white);
                dialog.add(img);

                JLabel lbl1 = new JLabel("EncryptPATH");
                lbl1.setBounds(52,15,200,20);
                lbl1.setForeground(Color.white);
                dialog.add(lbl1);

                JLabel lbl2 = new JLabel("Version: 1.0");
                lbl2.setBounds(52,30,200,20);
                lbl2.setForeground(Color.white);
                dialog.add(lbl2);

                JLabel lbl3 = new JLabel("Copyright© 2024, by Joana Ribeiro");
                lbl3.setBounds(8,85,300,20);
                lbl3.setForeground(Color.white);
                lbl3.setFont(new Font(null,Font.ITALIC,12));
                dialog.add(lbl3);

                JLabel lbl4 = new JLabel("contato@mail.example");
                lbl4.setBounds(8,100,300,20);
                lbl4.setForeground(Color.white);
                lbl4.setFont(new Font(null,Font.ITALIC,12));
                dialog.add(lbl4);

                JLabel lbl6 = new JLabel("All Rights Reserved.");
                lbl6.setBounds(8,117,300,20);
                lbl6.setForeground(Color.white);
                lbl6.setFont(new Font(null,Font.ITALIC,12));
                dialog.add(lbl6);

                dialog.setVisible(true);
            }
        });

        // The frame is shown last, after every component and listener has been attached.
        jf.setVisible(true);
    }
}
