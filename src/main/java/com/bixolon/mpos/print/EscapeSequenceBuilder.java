/*
 * Turns text that carries inline escape commands into bytes for a printer. Each recognised command
 * is swapped for printer command text built from CommandPrinter, and the text around it is
 * encoded. build picks one of two paths from the code page. Farsi code pages scan for the prefix
 * forms and the suffix forms and convert text through toFarsi, while every other code page scans
 * for the prefix forms only and encodes with the given charset. Both paths put the code-table
 * selection from getCharacterSetData first when there is one. getCommand and getCommandFarsi map
 * one matched sequence to command text or to null, and share static character-size state that
 * carries over from one command, and one build call, to the next.
 */
package com.bixolon.mpos.print;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.utility.CommandPrinter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Commands come in three written forms, all built from the fragments below. The prefix form is
 * ESC, a bar and a code such as 3lF. The form named Arabic is a bar, ESC and the code. The form
 * named Farsi is the code followed by ESC and a bar. Each form has one constant per command and
 * one alternation joining them. The command methods test a found sequence against the single
 * constants with whole-string matches.
 */
public final class EscapeSequenceBuilder {
  
  private static final String TAG = EscapeSequenceBuilder.class.getSimpleName();
  private static final boolean D = false;
  
  /**
   * Quantifier fragments placed after ANY_DIGIT_CHARACTER or DISABLED. ONE_OR_MORE is used where a
   * command needs a count, as in the barcode code 12R. ZERO_OR_MORE lets the number be left out,
   * so ESC, bar, lF is still a line-feed command. ZERO_OR_ONE makes a single digit or the "!"
   * optional.
   */
  private static final String ONE_OR_MORE = "+";
  private static final String ZERO_OR_MORE = "*";
  private static final String ZERO_OR_ONE = "?";
  /**
   * Escaped so the regex matches a literal bar character instead of treating it as the alternation
   * operator that joins the commands. The input carries only the bar, so ESC plus this fragment
   * matches two input characters.
   */
  private static final String VERTICAL_BAR = "\\|";
  /**
   * One ASCII digit. A sign is not part of a count, so text such as ESC, bar, -3lF is not
   * recognised as a line feed and stays as printable text.
   */
  private static final String ANY_DIGIT_CHARACTER = "[0-9]";
  /**
   * A literal "!" that, made optional by ZERO_OR_ONE, marks the off form of a toggle. ESC, bar,
   * !bC turns emphasis off and ESC, bar, bC turns it on, because the command methods compare the
   * character at the marker position with 0x21, the code of "!".
   */
  private static final String DISABLED = "!";
  
  //1B7C
  private static final String ESC = new StringBuilder().append(new String(new byte[]{0x1B})).append(VERTICAL_BAR).toString();
  // 7C 1B
  private static final String ESC_ARABIC = VERTICAL_BAR + new String(new byte[]{0x1B});

  //|[0-9]*P
  private static final String PAPER_CUT = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("P").toString();
  //|[0-9]*fP
  private static final String FEED_PAPER_CUT = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fP").toString();
  //|[0-9]*sP
  private static final String FEED_PAPER_CUT_STAMP = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sP").toString();
  //|sL
  private static final String FIRE_STAMP = new StringBuilder().append(ESC).append("sL").toString();
  //|[0-9]*B
  private static final String PRINT_BITMAP = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("B").toString();
  //|tL
  private static final String PRINT_TOP_LOGO = new StringBuilder().append(ESC).append("tL").toString();
  //|bL
  private static final String PRINT_BOTTOM_LOGO = new StringBuilder().append(ESC).append("bL").toString();
  //|[0-9]*lF
  private static final String FEED_LINES = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("lF").toString();
  //|[0-9]*uF
  private static final String FEED_UNITS = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("uF").toString();
  //|[0-9]*rF
  private static final String FEED_REVERSE = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rF").toString();
  //|[0-9]+E
  private static final String PASS_THROUGH_EMBEDDED_DATA = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("E").toString();
  //|[0-9]+R
  private static final String PRINT_IN_LINE_BARCODE = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("R").toString();
  //|\*[0-9]+dL
  private static final String PRINT_IN_LINE_RULED_LINE = new StringBuilder().append(ESC).append("\\*").append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("dL").toString();
  //|[0-9]+fT
  private static final String FONT_TYPEFACE_SELECTION = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("fT").toString();
  //|!?bC
  private static final String BOLD = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append("bC").toString();
  //|!?[0-9]?uC
  private static final String UNDERLINE = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_ONE).append("uC").toString();
  //|!?iC
  private static final String ITALIC = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append("iC").toString();
  //|[0-9]*rC
  private static final String ALTERNATE_COLOR = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rC").toString();
  //|!?rvC
  private static final String REVERSE_VIDEO = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append("rvC").toString();
  //|[0-9]*sC
  private static final String SHADING = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sC").toString();
  //|1C
  private static final String SINGLE_HIGH_WIDE = new StringBuilder().append(ESC).append("1C").toString();
  //|2C
  private static final String DOUBLE_WIDE = new StringBuilder().append(ESC).append("2C").toString();
  //|3C
  private static final String DOUBLE_HIGH = new StringBuilder().append(ESC).append("3C").toString();
  //|4C
  private static final String DOUBLE_HIGH_WIDE = new StringBuilder().append(ESC).append("4C").toString();
  //|[0-9]hC
  private static final String SCALE_HORIZONTALLY = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append("hC").toString();
  //|[0-9]vC
  private static final String SCALE_VERTICALLY = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append("vC").toString();
  //|[0-9]*fC
  private static final String RGB_COLOR = new StringBuilder().append(ESC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fC").toString();
  //|!?tbC
  private static final String SUB_SCRIPT = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append("tbC").toString();
  //|!?tpC
  private static final String SUPER_SCRIPT = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append("tpC").toString();
  //|cA
  private static final String CENTER = new StringBuilder().append(ESC).append("cA").toString();
  //|rA
  private static final String RIGHT_JUSTIFY = new StringBuilder().append(ESC).append("rA").toString();
  //|lA
  private static final String LEFT_JUSTIFY = new StringBuilder().append(ESC).append("lA").toString();
  //|!?[0-9]*stC
  private static final String STRIKE_THROUGH = new StringBuilder().append(ESC).append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("stC").toString();
  //|aM
  private static final String FONT_A = new StringBuilder().append(ESC).append("aM").toString();
  //|bM
  private static final String FONT_B = new StringBuilder().append(ESC).append("bM").toString();
  //|cM
  private static final String FONT_C = new StringBuilder().append(ESC).append("cM").toString();
  //|N
  private static final String NORMAL = new StringBuilder().append(ESC).append("N").toString();


  // 7C1B.0-9 * P
  private static final String PAPER_CUT_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("P").toString();
  // 7C1B.0-9 * fP
  private static final String FEED_PAPER_CUT_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fP").toString();
  // 7C1B.0-9 * sP
  private static final String FEED_PAPER_CUT_STAMP_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sP").toString();
  // 7C1B sL
  private static final String FIRE_STAMP_ARABIC = new StringBuilder().append(ESC_ARABIC).append("sL").toString();
  // 7C1B.0-9 * B
  private static final String PRINT_BITMAP_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("B").toString();
  // 7C1B tL
  private static final String PRINT_TOP_LOGO_ARABIC = new StringBuilder().append(ESC_ARABIC).append("tL").toString();
  // 7C1B bL
  private static final String PRINT_BOTTOM_LOGO_ARABIC = new StringBuilder().append(ESC_ARABIC).append("bL").toString();
  // 7C1B.0-9 * lF
  private static final String FEED_LINES_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("lF").toString();
  // 7C1B.0-9 * uF
  private static final String FEED_UNITS_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("uF").toString();
  // 7C1B.0-9 * rF
  private static final String FEED_REVERSE_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rF").toString();
  // 7C1B.0-9 + E
  private static final String PASS_THROUGH_EMBEDDED_DATA_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("E").toString();
  // 7C1B.0-9 + R
  private static final String PRINT_IN_LINE_BARCODE_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("R").toString();
  // 7C1B.\*[0-9]+dL
  private static final String PRINT_IN_LINE_RULED_LINE_ARABIC = new StringBuilder().append(ESC_ARABIC).append("\\*").append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("dL").toString();
  // 7C1B.0-9 + fT
  private static final String FONT_TYPEFACE_SELECTION_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("fT").toString();
  // 7C1B.!?bC
  private static final String BOLD_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append("bC").toString();
  // 7C1B.!? 0-9?uC
  private static final String UNDERLINE_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_ONE).append("uC").toString();
  // 7C1B.!?iC
  private static final String ITALIC_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append("iC").toString();
  // 7C1B.0-9 * rC
  private static final String ALTERNATE_COLOR_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rC").toString();
  // 7C1B.!? rvC
  private static final String REVERSE_VIDEO_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append("rvC").toString();
  // 7C1B.0-9 * sC
  private static final String SHADING_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sC").toString();
  // 7C1B.1C
  private static final String SINGLE_HIGH_WIDE_ARABIC = new StringBuilder().append(ESC_ARABIC).append("1C").toString();
  // 7C1B.2C
  private static final String DOUBLE_WIDE_ARABIC = new StringBuilder().append(ESC_ARABIC).append("2C").toString();
  // 7C1B.3C
  private static final String DOUBLE_HIGH_ARABIC = new StringBuilder().append(ESC_ARABIC).append("3C").toString();
  // 7C1B.4C
  private static final String DOUBLE_HIGH_WIDE_ARABIC = new StringBuilder().append(ESC_ARABIC).append("4C").toString();
  // 7C1B.0-9 hC
  private static final String SCALE_HORIZONTALLY_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append("hC").toString();
  // 7C1B.0-9 vC
  private static final String SCALE_VERTICALLY_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append("vC").toString();
  // 7C1B.0-9 * fC
  private static final String RGB_COLOR_ARABIC = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fC").toString();
  // 7C1B.!?tbC
  private static final String SUB_SCRIPT_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append("tbC").toString();
  // 7C1B.!?tpC
  private static final String SUPER_SCRIPT_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append("tpC").toString();
  // 7C1B.cA
  private static final String CENTER_ARABIC = new StringBuilder().append(ESC_ARABIC).append("cA").toString();
  // 7C1B.rA
  private static final String RIGHT_JUSTIFY_ARABIC = new StringBuilder().append(ESC_ARABIC).append("rA").toString();
  // 7C1B.lA
  private static final String LEFT_JUSTIFY_ARABIC = new StringBuilder().append(ESC_ARABIC).append("lA").toString();
  // 7C1B.!?[0-9]*stC
  private static final String STRIKE_THROUGH_ARABIC = new StringBuilder().append(ESC_ARABIC).append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("stC").toString();
  // 7C1B.aM
  private static final String FONT_A_ARABIC = new StringBuilder().append(ESC_ARABIC).append("aM").toString();
  // 7C1B.bM
  private static final String FONT_B_ARABIC = new StringBuilder().append(ESC_ARABIC).append("bM").toString();
  // 7C1B.cM
  private static final String FONT_C_ARABIC = new StringBuilder().append(ESC_ARABIC).append("cM").toString();
  // 7C1B.N
  private static final String NORMAL_ARABIC = new StringBuilder().append(ESC_ARABIC).append("N").toString();

  // 7C1B.0-9 * sP
  private static final String FEED_PAPER_CUT_STAMP_ARABIC_EXCEPTION = new StringBuilder().append(ESC_ARABIC).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sP").toString();
  
  
  //[0-9]*P|
  private static final String PAPER_CUT_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("P").append(ESC).toString();
  //[0-9]*fP|
  private static final String FEED_PAPER_CUT_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fP").append(ESC).toString();
  //[0-9]*sP|
  private static final String FEED_PAPER_CUT_STAMP_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sP").append(ESC).toString();
  //sL|
  private static final String FIRE_STAMP_FARSI = new StringBuilder().append("sL").append(ESC).toString();
  //[0-9]*B|
  private static final String PRINT_BITMAP_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("B").append(ESC).toString();
  //tL|
  private static final String PRINT_TOP_LOGO_FARSI = new StringBuilder().append("tL").append(ESC).toString();
  //bL|
  private static final String PRINT_BOTTOM_LOGO_FARSI = new StringBuilder().append("bL").append(ESC).toString();
  //[0-9]*lF|
  private static final String FEED_LINES_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("lF").append(ESC).toString();
  //[0-9]*uF|
  private static final String FEED_UNITS_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("uF").append(ESC).toString();
  //[0-9]*rF|
  private static final String FEED_REVERSE_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rF").append(ESC).toString();
  //[0-9]+E|
  private static final String PASS_THROUGH_EMBEDDED_DATA_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("E").append(ESC).toString();
  //[0-9]+R|
  private static final String PRINT_IN_LINE_BARCODE_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("R").append(ESC).toString();
  //\*[0-9]+dL|
  private static final String PRINT_IN_LINE_RULED_LINE_FARSI = new StringBuilder().append("\\*").append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("dL").append(ESC).toString();
  //[0-9]+fT|
  private static final String FONT_TYPEFACE_SELECTION_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ONE_OR_MORE).append("fT").append(ESC).toString();
  //!?bC|
  private static final String BOLD_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append("bC").append(ESC).toString();
  //!?[0-9]?uC|
  private static final String UNDERLINE_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_ONE).append("uC").append(ESC).toString();
  //!?iC|
  private static final String ITALIC_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append("iC").append(ESC).toString();
  //[0-9]*rC|
  private static final String ALTERNATE_COLOR_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("rC").append(ESC).toString();
  //!?rvC|
  private static final String REVERSE_VIDEO_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append("rvC").append(ESC).toString();
  //[0-9]*sC|
  private static final String SHADING_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("sC").append(ESC).toString();
  //1C|
  private static final String SINGLE_HIGH_WIDE_FARSI = new StringBuilder().append("1C").append(ESC).toString();
  //2C|
  private static final String DOUBLE_WIDE_FARSI = new StringBuilder().append("2C").append(ESC).toString();
  //3C|
  private static final String DOUBLE_HIGH_FARSI = new StringBuilder().append("3C").append(ESC).toString();
  //4C|
  private static final String DOUBLE_HIGH_WIDE_FARSI = new StringBuilder().append("4C").append(ESC).toString();
  //[0-9]hC|
  private static final String SCALE_HORIZONTALLY_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append("hC").append(ESC).toString();
  //[0-9]vC|
  private static final String SCALE_VERTICALLY_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append("vC").append(ESC).toString();
  //[0-9]*fC|
  private static final String RGB_COLOR_FARSI = new StringBuilder().append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("fC").append(ESC).toString();
  //!?tbC|
  private static final String SUB_SCRIPT_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append("tbC").append(ESC).toString();
  //!?tpC|
  private static final String SUPER_SCRIPT_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append("tpC").append(ESC).toString();
  //cA|
  private static final String CENTER_FARSI = new StringBuilder().append("cA").append(ESC).toString();
  //rA|
  private static final String RIGHT_JUSTIFY_FARSI = new StringBuilder().append("rA").append(ESC).toString();
  //lA|
  private static final String LEFT_JUSTIFY_FARSI = new StringBuilder().append("lA").append(ESC).toString();
  //!?[0-9]*stC|
  private static final String STRIKE_THROUGH_FARSI = new StringBuilder().append(DISABLED).append(ZERO_OR_ONE).append(ANY_DIGIT_CHARACTER).append(ZERO_OR_MORE).append("stC").append(ESC).toString();
  //aM|
  private static final String FONT_A_FARSI = new StringBuilder().append("aM").append(ESC).toString();
  //bM|
  private static final String FONT_B_FARSI = new StringBuilder().append("bM").append(ESC).toString();
  //cM|
  private static final String FONT_C_FARSI = new StringBuilder().append("cM").append(ESC).toString();
  //N|
  private static final String NORMAL_FARSI = new StringBuilder().append("N").append(ESC).toString();
  
  // NORMAL
  private static final String PATTERN = 
    new StringBuilder()
    .append("(").append(PAPER_CUT).append(")")
    .append("|(").append(FEED_PAPER_CUT).append(")")
    .append("|(").append(FEED_PAPER_CUT_STAMP).append(")")
    .append("|(").append(FIRE_STAMP).append(")")
    .append("|(").append(PRINT_BITMAP).append(")")
    .append("|(").append(PRINT_TOP_LOGO).append(")")
    .append("|(").append(PRINT_BOTTOM_LOGO).append(")")
    .append("|(").append(FEED_LINES).append(")")
    .append("|(").append(FEED_UNITS).append(")")
    .append("|(").append(FEED_REVERSE).append(")")
    .append("|(").append(PASS_THROUGH_EMBEDDED_DATA).append(")")
    .append("|(").append(PRINT_IN_LINE_BARCODE).append(")")
    .append("|(").append(PRINT_IN_LINE_RULED_LINE).append(")")
    .append("|(").append(FONT_TYPEFACE_SELECTION).append(")")
    .append("|(").append(BOLD).append(")")
    .append("|(").append(UNDERLINE).append(")")
    .append("|(").append(ITALIC).append(")")
    .append("|(").append(ALTERNATE_COLOR).append(")")
    .append("|(").append(REVERSE_VIDEO).append(")")
    .append("|(").append(SHADING).append(")")
    .append("|(").append(SINGLE_HIGH_WIDE).append(")")
    .append("|(").append(DOUBLE_WIDE).append(")")
    .append("|(").append(DOUBLE_HIGH).append(")")
    .append("|(").append(DOUBLE_HIGH_WIDE).append(")")
    .append("|(").append(SCALE_HORIZONTALLY).append(")")
    .append("|(").append(SCALE_VERTICALLY).append(")")
    .append("|(").append(RGB_COLOR).append(")")
    .append("|(").append(SUB_SCRIPT).append(")")
    .append("|(").append(SUPER_SCRIPT).append(")")
    .append("|(").append(CENTER).append(")")
    .append("|(").append(RIGHT_JUSTIFY).append(")")
    .append("|(").append(LEFT_JUSTIFY).append(")")
    .append("|(").append(STRIKE_THROUGH).append(")")
    .append("|(").append(FONT_A).append(")")
    .append("|(").append(FONT_B).append(")")
    .append("|(").append(FONT_C).append(")")
    .append("|(").append(NORMAL).append(")")
    .toString();
  
  // ARABIC
  private static final String PATTERN_FOR_ARABIC_EXCEPTION = 
    new StringBuilder()
    .append("([0-9]*P)")  // PAPER_CUT
    .append("|([0-9]*fP)") // FEED_PAPER_CUT
    .append("|(").append(FEED_PAPER_CUT_STAMP_ARABIC_EXCEPTION).append(")") // ARABIC 7C1B.0-9 * sP
    .append("|(sL)") // FIRE_STAMP
    .append("|([0-9]*B)") // PRINT_BITMAP
    .append("|(tL)")  // PRINT_TOP_LOGO
    .append("|(bL)")  // PRINT_BOTTOM_LOGO
    .append("|([0-9]*lF)") // FEED_LINES
    .append("|([0-9]*uF)") // FEED_UNITS
    .append("|([0-9]*rF)") // FEED_REVERSE
    .append("|([0-9]+E)")// PASS_THROUGH_EMBEDDED_DATA
    .append("|([0-9]+R)")// PRINT_IN_LINE_BARCODE
    .append("|(\\*[0-9]+dL)")// PRINT_IN_LINE_RULED_LINE
    .append("|([0-9]+fT)")// FONT_TYPEFACE_SELECTION
    .append("|(!?bC)")   // BOLD
    .append("|(!?[0-9]?uC)")  // UNDERLINE
    .append("|(!?iC)")// ITALIC
    .append("|([0-9]*rC)")// ALTERNATE_COLOR
    .append("|(!?rvC)")// REVERSE_VIDEO
    .append("|([0-9]*sC)")// SHADING
    .append("|(1C)") // SINGLE_HIGH_WIDE
    .append("|(2C)") // DOUBLE_WIDE
    .append("|(3C)") // DOUBLE_HIGH
    .append("|(4C)") // DOUBLE_HIGH_WIDE
    .append("|([0-9]hC)") // SCALE_HORIZONTALLY
    .append("|([0-9]vC)") // SCALE_VERTICALLY
    .append("|([0-9]*fC)") // RGB_COLOR
    .append("|(!?tbC)")  // SUB_SCRIPT
    .append("|(!?tpC)")  // SUPER_SCRIPT
    .append("|(cA)")  // CENTER
    .append("|(rA)")  // RIGHT_JUSTIFY
    .append("|(lA)")  // LEFT_JUSTIFY
    .append("|(!?[0-9]*stC)") // STRIKE_THROUGH
    .append("|(aM)")  // FONT_A
    .append("|(bM)")  // FONT_B
    .append("|(cM)")  // FONT_C
    .append("|(N)")   // NORMAL
    .toString();

  /**
   * Each alternative here starts with a bar before its group, the same layout as PATTERN_FARSI.
   * Appending the string to PATTERN therefore adds its groups as further alternatives of one
   * expression, which is how build uses PATTERN_FARSI.
   */
  private static final String PATTERN_ARABIC = 
    new StringBuilder()
    .append("|(").append(PAPER_CUT_ARABIC).append(")")
    .append("|(").append(FEED_PAPER_CUT_ARABIC).append(")")
    .append("|(").append(FEED_PAPER_CUT_STAMP_ARABIC).append(")")
    .append("|(").append(FIRE_STAMP_ARABIC).append(")")
    .append("|(").append(PRINT_BITMAP_ARABIC).append(")")
    .append("|(").append(PRINT_TOP_LOGO_ARABIC).append(")")
    .append("|(").append(PRINT_BOTTOM_LOGO_ARABIC).append(")")
    .append("|(").append(FEED_LINES_ARABIC).append(")")
    .append("|(").append(FEED_UNITS_ARABIC).append(")")
    .append("|(").append(FEED_REVERSE_ARABIC).append(")")
    .append("|(").append(PASS_THROUGH_EMBEDDED_DATA_ARABIC).append(")")
    .append("|(").append(PRINT_IN_LINE_BARCODE_ARABIC).append(")")
    .append("|(").append(PRINT_IN_LINE_RULED_LINE_ARABIC).append(")")
    .append("|(").append(FONT_TYPEFACE_SELECTION_ARABIC).append(")")
    .append("|(").append(BOLD_ARABIC).append(")")
    .append("|(").append(UNDERLINE_ARABIC).append(")")
    .append("|(").append(ITALIC_ARABIC).append(")")
    .append("|(").append(ALTERNATE_COLOR_ARABIC).append(")")
    .append("|(").append(REVERSE_VIDEO_ARABIC).append(")")
    .append("|(").append(SHADING_ARABIC).append(")")
    .append("|(").append(SINGLE_HIGH_WIDE_ARABIC).append(")")
    .append("|(").append(DOUBLE_WIDE_ARABIC).append(")")
    .append("|(").append(DOUBLE_HIGH_ARABIC).append(")")
    .append("|(").append(DOUBLE_HIGH_WIDE_ARABIC).append(")")
    .append("|(").append(SCALE_HORIZONTALLY_ARABIC).append(")")
    .append("|(").append(SCALE_VERTICALLY_ARABIC).append(")")
    .append("|(").append(RGB_COLOR_ARABIC).append(")")
    .append("|(").append(SUB_SCRIPT_ARABIC).append(")")
    .append("|(").append(SUPER_SCRIPT_ARABIC).append(")")
    .append("|(").append(CENTER_ARABIC).append(")")
    .append("|(").append(RIGHT_JUSTIFY_ARABIC).append(")")
    .append("|(").append(LEFT_JUSTIFY_ARABIC).append(")")
    .append("|(").append(STRIKE_THROUGH_ARABIC).append(")")
    .append("|(").append(FONT_A_ARABIC).append(")")
    .append("|(").append(FONT_B_ARABIC).append(")")
    .append("|(").append(FONT_C_ARABIC).append(")")
    .append("|(").append(NORMAL_ARABIC).append(")")
    .toString();
  
  
  // PATTERN_FARSI
  private static final String PATTERN_FARSI = 
    new StringBuilder()
    .append("|(").append(PAPER_CUT_FARSI).append(")")  // PAPER_CUT
    .append("|(").append(FEED_PAPER_CUT_FARSI).append(")")
    .append("|(").append(FEED_PAPER_CUT_STAMP_FARSI).append(")")
    .append("|(").append(FIRE_STAMP_FARSI).append(")")
    .append("|(").append(PRINT_BITMAP_FARSI).append(")")
    .append("|(").append(PRINT_TOP_LOGO_FARSI).append(")")
    .append("|(").append(PRINT_BOTTOM_LOGO_FARSI).append(")")
    .append("|(").append(FEED_LINES_FARSI).append(")")
    .append("|(").append(FEED_UNITS_FARSI).append(")")
    .append("|(").append(FEED_REVERSE_FARSI).append(")")
    .append("|(").append(PASS_THROUGH_EMBEDDED_DATA_FARSI).append(")")
    .append("|(").append(PRINT_IN_LINE_BARCODE_FARSI).append(")")
    .append("|(").append(PRINT_IN_LINE_RULED_LINE_FARSI).append(")")
    .append("|(").append(FONT_TYPEFACE_SELECTION_FARSI).append(")")
    .append("|(").append(BOLD_FARSI).append(")")
    .append("|(").append(UNDERLINE_FARSI).append(")")
    .append("|(").append(ITALIC_FARSI).append(")")
    .append("|(").append(ALTERNATE_COLOR_FARSI).append(")")
    .append("|(").append(REVERSE_VIDEO_FARSI).append(")")
    .append("|(").append(SHADING_FARSI).append(")")
    .append("|(").append(SINGLE_HIGH_WIDE_FARSI).append(")")
    .append("|(").append(DOUBLE_WIDE_FARSI).append(")")
    .append("|(").append(DOUBLE_HIGH_FARSI).append(")")
    .append("|(").append(DOUBLE_HIGH_WIDE_FARSI).append(")")
    .append("|(").append(SCALE_HORIZONTALLY_FARSI).append(")")
    .append("|(").append(SCALE_VERTICALLY_FARSI).append(")")
    .append("|(").append(RGB_COLOR_FARSI).append(")")
    .append("|(").append(SUB_SCRIPT_FARSI).append(")")
    .append("|(").append(SUPER_SCRIPT_FARSI).append(")")
    .append("|(").append(CENTER_FARSI).append(")")
    .append("|(").append(RIGHT_JUSTIFY_FARSI).append(")")
    .append("|(").append(LEFT_JUSTIFY_FARSI).append(")")
    .append("|(").append(STRIKE_THROUGH_FARSI).append(")")
    .append("|(").append(FONT_A_FARSI).append(")")
    .append("|(").append(FONT_B_FARSI).append(")")
    .append("|(").append(FONT_C_FARSI).append(")")
    .append("|(").append(NORMAL_FARSI).append(")")
    .toString();
  
  /**
   * Record which code-page family the last build call saw. build sets exactly one of the three to
   * true on each call. Of the three, only inputFarsi decides a branch there. As static fields,
   * they are shared by every caller of this class.
   */
  private static boolean inputNormal = false;
  private static boolean inputArabic = false;
  private static boolean inputFarsi = false;
  
  /**
   * Horizontal and vertical enlargement for the size byte. Width sits in the high nibble in steps
   * of 0x10, height in the low nibble in steps of 0x01, and the byte sent after CHARACTER_SIZE is
   * their sum. The values are static, so they carry over between commands and between build calls:
   * a double-high command after an earlier double-wide one yields 0x11, not 0x01. Only the size
   * and normal branches of the command methods write them.
   */
  private static int characterWidth;
  private static int characterHeight;
  
  /**
   * A byte array held for callers through getPtrData and setPtrData. The setter keeps the
   * reference it is given, so later changes to that array show through the getter.
   */
  private static byte[] strPtrData = null;
  private static int optReorderForFarsi = 0;
  
  /**
   * Returns the stored reference itself, which is null until setPtrData is called.
   */
  public static byte[] getPtrData() {
    return strPtrData;
  }
  /**
   * Stores the reference without copying it. Passing null clears the held data.
   */
  public static void setPtrData(byte[] data) {
    strPtrData = data;
  }
  /**
   * Returns the stored option, which is 0 until setOptReorderForFarsi changes it.
   */
  public static int getOptReorderForFarsi() {
    return optReorderForFarsi;
  }
  
  /**
   * There is no range check, so any int is stored as given.
   */
  public static void setOptReorderForFarsi(int opt) {
    optReorderForFarsi = opt;
  }

  /**
   * Converts input into printer bytes. The code page picks both the scanning path and the
   * code-table prefix. charset only matters on the general path, where it encodes the output; the
   * Farsi path converts text through toFarsi instead. A recognised command that maps to null is
   * left in place as text. Example: on the general path with a code page that has no prefix, the
   * text A, then ESC, bar, cA, then B becomes A, the centring command and B in one string, which
   * is then encoded with charset.
   */
  public static byte[] build(String input, Charset charset, int codepage) {
    // WPC1256 and CP864 count as Arabic, FARSI and FARSI_II count as Farsi, and anything else
    // counts as normal. The Arabic flag changes no branch below, so Arabic code pages take the
    // general path and are scanned for the prefix forms only.
    if(codepage==BixolonConst.MPOS_CODEPAGE_WPC1256 || codepage == BixolonConst.MPOS_CODEPAGE_CP864) {
      inputArabic = true;
      inputFarsi = false;
      inputNormal = false;
    } else if(codepage==BixolonConst.MPOS_CODEPAGE_FARSI_II || codepage==BixolonConst.MPOS_CODEPAGE_FARSI) {
      inputFarsi = true;
      inputArabic = false;
      inputNormal = false;
    } else {
      inputNormal = true;
      inputFarsi = false;
      inputArabic = false;
    }

    // On the Farsi path, the text between commands goes through toFarsi one segment at a time, so
    // command bytes are never passed to the text converter. The result is joined from byte arrays,
    // not from one string.
    if(inputFarsi) {
      Pattern pattern;
      // Joins the prefix alternation with the suffix one. PATTERN_FARSI begins with a bar, so the
      // sum is one alternation, and at any given position the prefix forms are tried before the
      // suffix forms. The pattern is compiled anew on each call.
      pattern = Pattern.compile(PATTERN + PATTERN_FARSI);
      Matcher matcher = pattern.matcher(input);
      // The code-table selection goes first so the printer switches tables before any converted
      // text. FARSI yields a selection command. FARSI_II has no case in getCharacterSetData, so
      // its output starts without one.
      byte[] charsetData = getCharacterSetData(codepage);
      LinkedList<byte[]> parts = new LinkedList<byte[]>();
      int length = 0;
      if(charsetData != null) {
        parts.add(charsetData);
        length += charsetData.length;
      }
      // Start of the text not yet converted. Text and commands go out in input order; as in the
      // general branch, a recognised but unsupported command stays part of the text.
      int textStart = 0;
      byte[] data;
      while(matcher.find()) {
        // The matched text, in either form, is mapped by getCommandFarsi. A null result leaves
        // textStart unchanged, so the sequence is later converted by toFarsi together with the
        // surrounding text.
        String command = getCommandFarsi(input.substring(matcher.start(), matcher.end()));
        if(command != null) {
          // The text before the command is converted on its own and added ahead of the command
          // bytes, which keeps input order. It may be empty when two commands touch.
          data = toFarsi(input.substring(textStart, matcher.start()), codepage);
          parts.add(data);
          length += data.length;
          // Command text is encoded here with the platform default charset, not with the Farsi
          // converter.
          data = command.getBytes();
          parts.add(data);
          length += data.length;
          textStart = matcher.end();
        }
      }
      // This is the text after the last replaced command, or the whole input when none was
      // replaced. It is converted even when empty, so parts always gets at least one text entry.
      data = toFarsi(input.substring(textStart), codepage);
      parts.add(data);
      length += data.length;
      // Sized from the running total, so every array added to parts must also be counted in
      // length.
      ByteBuffer buffer = ByteBuffer.allocate(length);
      for (byte[] b : parts) {
        buffer.put(b);
      }

      // allocate(length) made the backing array exactly length bytes and every part was put into
      // it, so array() returns the full result with no unused bytes at the end.
      return buffer.array();
      
    } else {
      // The general path serves every non-Farsi code page and searches for the prefix forms only.
      // It builds two results side by side, the rebuilt string and the parts byte list, and
      // charset decides which one is returned.
      Pattern pattern = Pattern.compile(PATTERN);
      
      Matcher matcher = pattern.matcher(input);      
      byte[] charsetData = getCharacterSetData(codepage);
      // rebuilt collects the output as text, in order: the code-table selection decoded to a
      // String, then each span of input and each command.
      StringBuffer rebuilt = new StringBuffer();
      if(charsetData != null) {
        rebuilt.append(new String(charsetData));
      }
      // textStart marks the first input character not yet copied into parts. end is updated from
      // every match found, whether supported or not.
      LinkedList<byte[]> parts = new LinkedList<byte[]>();
      int length = 0;
      int end = 0;
      int textStart = 0;
      // find resumes after the previous match, so sequences never overlap. An unsupported match is
      // also stepped over and not rescanned.
      while(matcher.find()) {
        int start = matcher.start();
        end = matcher.end();
        // The full matched sequence, ESC and bar included, is passed on because getCommand tests
        // it with whole-string matches.
        String sequence = input.substring(start, end);
        String command = getCommand(sequence);
        // A null result covers recognised but unsupported commands. These are neither replaced nor
        // counted: their characters stay in the plain text from textStart, which the next
        // recognised command, or the tail after the loop, takes.
        if(command != null) {
          // appendReplacement copies the input from the end of the previous replacement up to this
          // match, then appends the command. Skipped matches do not move that position, so
          // unsupported sequence text lands in rebuilt just as it lands in parts. quoteReplacement
          // keeps any $ or backslash characters in the command from being read as group
          // references.
          matcher.appendReplacement(rebuilt, Matcher.quoteReplacement(command));
          
          // This is the same span of input that appendReplacement just copied, encoded separately
          // for the parts list.
          String inputData = input.substring(textStart, start);
          byte[] inputBuffer = null;
          try {
            inputBuffer = inputData.getBytes(charset);
          } finally {
            parts.add(inputBuffer);
            length += inputBuffer.length;
          }
          // Both cursors now point just past the command, so the next span of text starts after
          // it.
          textStart = end;
          
          // Command text is encoded with the platform default charset for the parts list.
          byte[] commandBytes = command.getBytes();
          parts.add(commandBytes);
          length += commandBytes.length;
        }
      }
      // This takes the tail after the last replaced command, and the check skips an empty tail.
      // The copy into rebuilt starts at textStart, which equals the matcher's append position, so
      // it adds the same text appendTail would.
      if(textStart < input.length()) {
        rebuilt.append(input.substring(textStart, input.length()));
        String inputData = input.substring(textStart, input.length());
        byte[] inputBuffer = null;
        try {
          inputBuffer = inputData.getBytes(charset);
        } finally {
          parts.add(inputBuffer);
          length += inputBuffer.length;
        }
      }

      byte[] result = null;
      String rebuiltText = rebuilt.toString();
      // With a charset, the output is rebuilt encoded as one string, with the code-table prefix
      // included. The parts list never holds that prefix and is used only when charset is null.
      if(charset != null) {
        result = rebuiltText.getBytes(charset);
      } else {
        // The size comes from length, which counts every array added to parts.
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] b : parts) {
          buffer.put(b);
        }
        result = buffer.array();
      }

      return result;
    }
  }

  /**
   * FARSI uses FarsiBuilder and every other code page uses FarsiBuilderforEng. build calls this
   * only for FARSI and FARSI_II, so FARSI_II is the one that reaches the second converter.
   */
  private static byte[] toFarsi(String text, int codepage) {
    return codepage == BixolonConst.MPOS_CODEPAGE_FARSI ? FarsiBuilder.UnicodeToIran(text)
        : FarsiBuilderforEng.UnicodeToIranforEng(text);
  }

  /**
   * Maps one prefix-form sequence (ESC, bar, code) to printer command text, or to null. The input
   * is tested against each single pattern with whole-string matches in turn, and the first match
   * decides. Branches marked not supported leave command null, which build treats as text to keep.
   * Input that matches none of the patterns, such as a suffix-form sequence, also yields null. The
   * size and normal branches also update characterWidth and characterHeight.
   */
  private static String getCommand(String input) {
    String command = null;
    // The cut codes are told apart by the letters before P. ESC, bar, 2P matches PAPER_CUT, but
    // ESC, bar, 2fP does not, because f is not a digit, so it falls through to FEED_PAPER_CUT. The
    // number before P is matched but never read.
    if(Pattern.matches(PAPER_CUT, input)) {
      command = new String(CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT);
    } else if(Pattern.matches(FEED_PAPER_CUT, input)) {
      // Feed-then-cut sends one line feed before the partial cut, whatever number precedes fP.
      command = new StringBuilder().append(new String(CommandPrinter.LINE_FEED)).append(new String(CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT)).toString();
    } else if(Pattern.matches(FEED_PAPER_CUT_STAMP, input)) {  // not supported
      
    } else if(Pattern.matches(FIRE_STAMP, input)) {  // not supported
      
    } else if(Pattern.matches(PRINT_BITMAP, input)) {  // not supported
      
    } else if(Pattern.matches(PRINT_TOP_LOGO, input)) {  // not supported
      
    } else if(Pattern.matches(PRINT_BOTTOM_LOGO, input)) {  // not supported
      
    } else if(Pattern.matches(FEED_LINES, input)) {
      // The count starts at 1, so a missing or unreadable count still feeds one line. For ESC,
      // bar, 3lF the substring from index 2 to length minus 2 is "3", giving three feeds. With no
      // digits the substring is empty, parseInt throws and the value stays 1; the same happens for
      // a count too large for an int.
      int value = 1;
      try {
        // digits between the two-character ESC prefix and the "lF" suffix
        value = Integer.parseInt(input.substring(2, input.length() - 2));
      } catch(NumberFormatException e) {}
      // A count of 0 leaves command as an empty, non-null string. The sequence is then removed
      // from the output with nothing put in its place.
      command = "";
      for(int i=0; i<value; i++) {
        command += new String(CommandPrinter.LINE_FEED);
      }
    } else if(Pattern.matches(FEED_UNITS, input)) {  // not supported
      
    } else if(Pattern.matches(FEED_REVERSE, input)) {  // not supported
      
    } else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA, input)) { // not supported
      
    } else if(Pattern.matches(PRINT_IN_LINE_BARCODE, input)) { // not supported
      
    } else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE, input)) { // not supported
      
    } else if(Pattern.matches(FONT_TYPEFACE_SELECTION, input)) { // not supported
      
    } else if(Pattern.matches(BOLD, input)) {
      // Index 2 is the first character after ESC and the bar, and 0x21 is "!". So ESC, bar, !bC
      // selects the off command and ESC, bar, bC selects the on command.
      if(input.charAt(2) == 0x21) {
        command = new String(CommandPrinter.EMPHASIZED_OFF);
      } else {
        command = new String(CommandPrinter.EMPHASIZED_ON);
      }
    } else if(Pattern.matches(UNDERLINE, input)) {
      // A digit, when present without "!", sits at index 2 and is not read: ESC, bar, 1uC and ESC,
      // bar, uC both give the two-dot underline. With both, as in ESC, bar, !1uC, the "!" comes
      // first and underline is turned off.
      if(input.charAt(2) == 0x21) {
        command = new String(CommandPrinter.UNDERLINE_OFF);
      } else {
        command = new String(CommandPrinter.UNDERLINE_2DOT_THICK);
      }
    } else if(Pattern.matches(ITALIC, input)) { // not supported
      
    } else if(Pattern.matches(ALTERNATE_COLOR, input)) { // not supported
      
    } else if(Pattern.matches(REVERSE_VIDEO, input)) {
      if(input.charAt(2) == 0x21) {
        command = new String(CommandPrinter.REVERSE_OFF);
      } else {
        command = new String(CommandPrinter.REVERSE_ON);
      }
    } else if(Pattern.matches(SHADING, input)) { // not supported
      
    } else if(Pattern.matches(SINGLE_HIGH_WIDE, input)) {
      // Resets both nibbles, so the size byte is 0 whatever earlier commands set.
      characterWidth = 0;
      characterHeight = 0;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_WIDE, input)) {
      // Sets only the width nibble and keeps the current height. After a double-high command this
      // gives 0x10 plus 0x01, which is 0x11.
      characterWidth = 0x10;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_HIGH, input)) {
      // Changes only the height nibble and keeps whatever width an earlier command set.
      characterHeight = 0x01;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_HIGH_WIDE, input)) {
      characterWidth = 0x10;
      characterHeight = 0x01;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(SCALE_HORIZONTALLY, input)) {
      // The digit at index 2 sets the width nibble to the scale factor minus one: ESC, bar, 3hC
      // gives 0x20. The digits 0, 1 and 9 fall to the default and reset the width to 0x00. Height
      // is kept, so with a height of 0x02 the byte becomes 0x22.
      switch(input.charAt(2)) {
      case '2': characterWidth = 0x10; break;
      case '3': characterWidth = 0x20; break;
      case '4': characterWidth = 0x30; break;
      case '5': characterWidth = 0x40; break;
      case '6': characterWidth = 0x50; break;
      case '7': characterWidth = 0x60; break;
      case '8': characterWidth = 0x70; break;
      default: characterWidth = 0x00; break;
      }
      // The largest possible sum is 0x70 plus 0x07, which is 0x77, so the size byte appended as a
      // char stays in the ASCII range.
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(SCALE_VERTICALLY, input)) {
      // Uses the same scale as the horizontal case but in the low nibble: ESC, bar, 4vC gives a
      // height of 0x03, and width is kept.
      switch(input.charAt(2)) {
      case '2': characterHeight = 0x01; break;
      case '3': characterHeight = 0x02; break;
      case '4': characterHeight = 0x03; break;
      case '5': characterHeight = 0x04; break;
      case '6': characterHeight = 0x05; break;
      case '7': characterHeight = 0x06; break;
      case '8': characterHeight = 0x07; break;
      default: characterHeight = 0x00; break;
      }
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(RGB_COLOR, input)) { // not supported
      
    } else if(Pattern.matches(SUB_SCRIPT, input)) { // not supported
      
    } else if(Pattern.matches(SUPER_SCRIPT, input)) { // not supported
      
    } else if(Pattern.matches(CENTER, input)) {
      command = new String(CommandPrinter.ALIGNMENT_CENTER);
    } else if(Pattern.matches(RIGHT_JUSTIFY, input)) {
      command = new String(CommandPrinter.ALIGNMENT_RIGHT);
    } else if(Pattern.matches(LEFT_JUSTIFY, input)) {
      command = new String(CommandPrinter.ALIGNMENT_LEFT);
    } else if(Pattern.matches(STRIKE_THROUGH, input)) {
      // Uses the same "!" check at index 2 as bold. Any digits in the sequence are not read.
      if(input.charAt(2) == 0x21) {
        command = new String(CommandPrinter.DOUBLE_STRIKE_MODE_OFF);
      } else {
        command = new String(CommandPrinter.DOUBLE_STRIKE_MODE_ON);
      }
    } else if(Pattern.matches(FONT_A, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_A);
    } else if(Pattern.matches(FONT_B, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_B);
    } else if(Pattern.matches(FONT_C, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_C);
    } else if(Pattern.matches(NORMAL, input)) {
      // The normal command resets the size state first. The size byte written below is then 0, and
      // later scale commands start from normal size.
      characterWidth = 0;
      characterHeight = 0;
      // The buffer size is the sum of the command arrays put below plus 1 for the size byte that
      // follows CHARACTER_SIZE. Each put must have a matching term here; adding a put without one
      // overflows the buffer.
      int length = CommandPrinter.EMPHASIZED_OFF.length + CommandPrinter.UNDERLINE_OFF.length + 
          CommandPrinter.REVERSE_OFF.length + CommandPrinter.CHARACTER_SIZE.length + 1 + 
          CommandPrinter.ALIGNMENT_LEFT.length + CommandPrinter.DOUBLE_STRIKE_MODE_OFF.length + 
          CommandPrinter.DEVICE_FONT_A.length;
      ByteBuffer buffer = ByteBuffer.allocate(length);
      buffer.put(CommandPrinter.EMPHASIZED_OFF);
      buffer.put(CommandPrinter.UNDERLINE_OFF);
      buffer.put(CommandPrinter.REVERSE_OFF);
      buffer.put(CommandPrinter.CHARACTER_SIZE).put((byte)(characterWidth+characterHeight));
      buffer.put(CommandPrinter.ALIGNMENT_LEFT);
      buffer.put(CommandPrinter.DOUBLE_STRIKE_MODE_OFF);
      buffer.put(CommandPrinter.DEVICE_FONT_A);
      // The combined reset is turned into one String, so build handles it like any single command.
      command = new String(buffer.array());
    }
    
    return command;
  }

  /**
   * Accepts both forms. A prefix-form sequence goes to getCommand first, and the suffix forms
   * (code, then ESC and bar) are checked only when that yields null. In the suffix forms the code
   * starts at index 0, so the "!" and digit checks read index 0 instead of 2. Each code maps to
   * the same command text as in getCommand and updates the same shared size state.
   */
  private static String getCommandFarsi(String input) {
    String command = null;
    // getCommand runs twice for a supported prefix sequence. The second run sees the state the
    // first one left and assigns it the same values, so it returns the same text.
    if(getCommand(input) != null) {
      command = getCommand(input);
    } else if(Pattern.matches(PAPER_CUT_FARSI, input)) {
      command = new String(CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT);
    } else if(Pattern.matches(FEED_PAPER_CUT_FARSI, input)) {
      command = new StringBuilder().append(new String(CommandPrinter.LINE_FEED)).append(new String(CommandPrinter.SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT)).toString();
    } else if(Pattern.matches(FEED_PAPER_CUT_STAMP_FARSI, input)) {  // not supported
    } else if(Pattern.matches(FIRE_STAMP_FARSI, input)) {  // not supported
    } else if(Pattern.matches(PRINT_BITMAP_FARSI, input)) {  // not supported
    } else if(Pattern.matches(PRINT_TOP_LOGO_FARSI, input)) {  // not supported
    } else if(Pattern.matches(PRINT_BOTTOM_LOGO_FARSI, input)) {  // not supported
    } else if(Pattern.matches(FEED_LINES_FARSI, input)) {
      // For 3lF followed by ESC and bar the string has length 5, and the substring up to length
      // minus 4 is "3", giving three line feeds. A bare lF gives an empty substring and keeps the
      // default of 1.
      int value = 1;
      try {
        // digits before the "lF" and the two-character ESC suffix
        value = Integer.parseInt(input.substring(0, input.length() - 4));
      } catch(NumberFormatException e) {}
      command = "";
      for(int i=0; i<value; i++) {
        command += new String(CommandPrinter.LINE_FEED);
      }
    } else if(Pattern.matches(FEED_UNITS_FARSI, input)) {  // not supported
    } else if(Pattern.matches(FEED_REVERSE_FARSI, input)) {  // not supported
    } else if(Pattern.matches(PASS_THROUGH_EMBEDDED_DATA_FARSI, input)) { // not supported
    } else if(Pattern.matches(PRINT_IN_LINE_BARCODE_FARSI, input)) { // not supported
    } else if(Pattern.matches(PRINT_IN_LINE_RULED_LINE_FARSI, input)) { // not supported
    } else if(Pattern.matches(FONT_TYPEFACE_SELECTION_FARSI, input)) { // not supported
    } else if(Pattern.matches(BOLD_FARSI, input)) {
      // The suffix form puts the code first, so "!" is at index 0: !bC followed by ESC and bar
      // turns emphasis off.
      if(input.charAt(0) == 0x21) {
        command = new String(CommandPrinter.EMPHASIZED_OFF);
      } else {
        command = new String(CommandPrinter.EMPHASIZED_ON);
      }
    } else if(Pattern.matches(UNDERLINE_FARSI, input)) {
      if(input.charAt(0) == 0x21) {
        command = new String(CommandPrinter.UNDERLINE_OFF);
      } else {
        command = new String(CommandPrinter.UNDERLINE_2DOT_THICK);
      }
    } else if(Pattern.matches(ITALIC_FARSI, input)) { // not supported
    } else if(Pattern.matches(ALTERNATE_COLOR_FARSI, input)) { // not supported
    } else if(Pattern.matches(REVERSE_VIDEO_FARSI, input)) {
      if(input.charAt(0) == 0x21) {
        command = new String(CommandPrinter.REVERSE_OFF);
      } else {
        command = new String(CommandPrinter.REVERSE_ON);
      }
    } else if(Pattern.matches(SHADING_FARSI, input)) { // not supported
    } else if(Pattern.matches(SINGLE_HIGH_WIDE_FARSI, input)) {
      characterWidth = 0;
      characterHeight = 0;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_WIDE_FARSI, input)) {
      characterWidth = 0x10;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_HIGH_FARSI, input)) {
      characterHeight = 0x01;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(DOUBLE_HIGH_WIDE_FARSI, input)) {
      characterWidth = 0x10;
      characterHeight = 0x01;
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(SCALE_HORIZONTALLY_FARSI, input)) {
      // The digit at index 0 picks the width nibble with the same table as getCommand: 5hC
      // followed by ESC and bar gives 0x40.
      switch(input.charAt(0)) {
      case '2': characterWidth = 0x10; break;
      case '3': characterWidth = 0x20; break;
      case '4': characterWidth = 0x30; break;
      case '5': characterWidth = 0x40; break;
      case '6': characterWidth = 0x50; break;
      case '7': characterWidth = 0x60; break;
      case '8': characterWidth = 0x70; break;
      default: characterWidth = 0x00; break;
      }
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(SCALE_VERTICALLY_FARSI, input)) {
      switch(input.charAt(0)) {
      case '2': characterHeight = 0x01; break;
      case '3': characterHeight = 0x02; break;
      case '4': characterHeight = 0x03; break;
      case '5': characterHeight = 0x04; break;
      case '6': characterHeight = 0x05; break;
      case '7': characterHeight = 0x06; break;
      case '8': characterHeight = 0x07; break;
      default: characterHeight = 0x00; break;
      }
      command = new StringBuilder().append(new String(CommandPrinter.CHARACTER_SIZE)).append((char)(characterWidth+characterHeight)).toString();
    } else if(Pattern.matches(RGB_COLOR_FARSI, input)) { // not supported
    } else if(Pattern.matches(SUB_SCRIPT_FARSI, input)) { // not supported
    } else if(Pattern.matches(SUPER_SCRIPT_FARSI, input)) { // not supported
    } else if(Pattern.matches(CENTER_FARSI, input)) {
      command = new String(CommandPrinter.ALIGNMENT_CENTER);
    } else if(Pattern.matches(RIGHT_JUSTIFY_FARSI, input)) {
      command = new String(CommandPrinter.ALIGNMENT_RIGHT);
    } else if(Pattern.matches(LEFT_JUSTIFY_FARSI, input)) {
      command = new String(CommandPrinter.ALIGNMENT_LEFT);
    } else if(Pattern.matches(STRIKE_THROUGH_FARSI, input)) {
      if(input.charAt(0) == 0x21) {
        command = new String(CommandPrinter.DOUBLE_STRIKE_MODE_OFF);
      } else {
        command = new String(CommandPrinter.DOUBLE_STRIKE_MODE_ON);
      }
    } else if(Pattern.matches(FONT_A_FARSI, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_A);
    } else if(Pattern.matches(FONT_B_FARSI, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_B);
    } else if(Pattern.matches(FONT_C_FARSI, input)) {
      command = new String(CommandPrinter.DEVICE_FONT_C);
    } else if(Pattern.matches(NORMAL_FARSI, input)) {
      // This is the same reset as the prefix-form normal branch, and its buffer length follows the
      // same rule.
      characterWidth = 0;
      characterHeight = 0;
      int length = CommandPrinter.EMPHASIZED_OFF.length + CommandPrinter.UNDERLINE_OFF.length + 
          CommandPrinter.REVERSE_OFF.length + CommandPrinter.CHARACTER_SIZE.length + 1 + 
          CommandPrinter.ALIGNMENT_LEFT.length + CommandPrinter.DOUBLE_STRIKE_MODE_OFF.length + 
          CommandPrinter.DEVICE_FONT_A.length;
      ByteBuffer buffer = ByteBuffer.allocate(length);
      buffer.put(CommandPrinter.EMPHASIZED_OFF);
      buffer.put(CommandPrinter.UNDERLINE_OFF);
      buffer.put(CommandPrinter.REVERSE_OFF);
      buffer.put(CommandPrinter.CHARACTER_SIZE).put((byte)(characterWidth+characterHeight));
      buffer.put(CommandPrinter.ALIGNMENT_LEFT);
      buffer.put(CommandPrinter.DOUBLE_STRIKE_MODE_OFF);
      buffer.put(CommandPrinter.DEVICE_FONT_A);
      command = new String(buffer.array());
    }
    
    return command;
  }
    
  /**
   * Returns the command that selects the printer's character code table for a code-page constant,
   * or null when the code page has no case here, such as FARSI_II. The result is the array object
   * held by CommandPrinter itself, not a copy. build sends no selection when this returns null.
   */
  public static byte[] getCharacterSetData(int charset) {
    byte[] codepage = null;
    switch(charset) {
    // The case labels are code-page constants, so Java requires each to be a compile-time constant
    // and no two may share a value.
    case BixolonConst.MPOS_CODEPAGE_KATAKANA:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_KATAKANA;
      break;
    case BixolonConst.MPOS_CODEPAGE_THAI42:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI42;
      break;
    case BixolonConst.MPOS_CODEPAGE_FARSI:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_FARSI;
      break;
    case BixolonConst.MPOS_CODEPAGE_THAI14:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI14;
      break;
    case BixolonConst.MPOS_CODEPAGE_THAI11:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI11;
      break;
    case BixolonConst.MPOS_CODEPAGE_THAI18:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI18;
      break;
    case BixolonConst.MPOS_CODEPAGE_THAI16:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_THAI16;
      break;
    case BixolonConst.MPOS_CODEPAGE_KHMER:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA;
      break;
    case BixolonConst.MPOS_CODEPAGE_TCVN:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1;
      break;
    case BixolonConst.MPOS_CODEPAGE_TCVN_CAPTIAL:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP437:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_USA;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP737:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_737_GREEK;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP775:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_775_BALTIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP850:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP852:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_852_LATIN2;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP855:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP857:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_857_TURKISH;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP858:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_858_EURO;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP860:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP862:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP863:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH;
      break;
    // CP864 is one of the two Arabic code pages in build, and its selection command still goes
    // first even though its text takes the general path.
    case BixolonConst.MPOS_CODEPAGE_CP864:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_864_ARABIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP865:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_865_NORDIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP866:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2;
      break;
    case BixolonConst.MPOS_CODEPAGE_CP928:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_928_GREEK;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1250:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1250_CZECH;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1251:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1252:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1252_LATIN1;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1253:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1253_GREEK;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1254:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1254_TURKISH;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1255:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1256:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1256_ARABIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1257:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1257_BALTIC;
      break;
    case BixolonConst.MPOS_CODEPAGE_WPC1258:
      codepage = CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM;
      break;
    default:
      // no code table command for other code pages
      break;
    }
    
    // The result is null for the default case, so callers must check it before use, as build does.
    return codepage;
  }
}
