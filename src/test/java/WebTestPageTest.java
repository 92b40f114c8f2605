/*
 * Builds question trees with TestFileWriter, grades URL-escaped answers and checks page selection,
 * scoring counts, question lookup and the text, XML, CGI and interaction output. The shared tree
 * has six pages with one question each; the individually graded matching question counts as two
 * items and the individually graded multiple-choice question as three, so the section lists nine
 * items and has a maximum score of 9. Tests that read results call grade() first, since the output
 * reflects the stored answers.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebTestPageTest {

    TitleMgrStrings strings = new TitleMgrStrings();
    WebTestPage root;

    /** One section of six pages, one question each. */
    @BeforeEach
    void load() throws IOException {
        assertTrue(strings.loadStringFile(new URL("file:/nowhere/"), "strings.dat", false));
        // Section 1 asks for 0 random pages and holds 6, so every page is used in file order.
        root = new TestFileWriter().section(1, 0, 6)
            .page("P1").question(1, WebTestPage.TRUEFALSE, 0, "Q1", "The sky is blue.", "True", "True|False", 1)
            .page("P2").question(2, WebTestPage.MULTCHOICE, 0, "Q2", "Pick <one> & only one",
                                 "Tom & Jerry", "Tom & Jerry|Laurel & Hardy", 1)
            .page("P3").question(3, WebTestPage.FILLBLANK, 0, "Q3", "Season of heat (\u20AC)?", "summer|\u00E9t\u00E9", "", 1)
            .page("P4").question(4, WebTestPage.MATCHING, WebTestPage.QUESTION_GRADE_INDIVIDUALLY, "Q4",
                                 "Match the pairs", "1-1,2-2", "a|b", 1)
            .page("P5").question(5, WebTestPage.SHORTANSWER, 0, "Q5", "Why?", "", "", 1)
            .page("P6").question(6, WebTestPage.MULTCHOICE, WebTestPage.QUESTION_GRADE_INDIVIDUALLY, "Q6",
                                 "Pick the vowels", "A,E", "A|B|E", 1)
            .load();
    }

    void grade() {
        // Names match regardless of case ("q2" finds Q2), and values are URL-escaped:
        // "Tom%20%26+Jerry" decodes to "Tom & Jerry" and "%u00E9t%u00E9" to "été", the second
        // accepted blank; "50%" appears unchanged in the results. Scoring gives 4 of 9: Q2, Q3,
        // the first pair of Q4 and choice A of Q6.
        String[][] arrAnswers = {{"Q1", "False"}, {"q2", "Tom%20%26+Jerry"}, {"Q3", "%u00E9t%u00E9"},
                                 {"Q4", "1-1,2-1"}, {"Q5", "50%"}, {"Q6", "A,B"}};
        ArrObject[] arrItems = new ArrObject[arrAnswers.length];
        for (int i = 0; i < arrAnswers.length; i++) {
            arrItems[i] = new ArrObject();
            arrItems[i].strName = arrAnswers[i][0];
            arrItems[i].strValue = arrAnswers[i][1];
        }
        root.gradeQuestions(arrItems, arrItems.length, false);
    }

    @Test
    void loadsTheTreeAndListsItsPagesAndQuestions() {
        assertEquals(6, root.getNumPages(false));
        // Ids end in ";" and an individually graded question lists one entry per part after a "-":
        // Q4 has two pairs and Q6 three choices.
        assertEquals("1;2;3;4-1;4-2;5;6-1;6-2;6-3;", root.getQuestionList());
    }

    @Test
    void populatesPagesInOrder() {
        WebTestPage[] pages = new WebTestPage[root.getNumPages(false)];
        // Pages come back in file order, P1 to P6.
        assertEquals(6, root.populatePages(pages, 0, pages.length, false, new Random(1)));
        for (int i = 0; i < pages.length; i++)
            assertEquals("P" + (i + 1), pages[i].strPageName);
    }

    @Test
    void picksDistinctRandomPagesOfASection() throws IOException {
        // Section 2 asks for 2 random pages out of 4, so getNumPages reports 2, and every one of
        // 20 seeds must give two different pages.
        TestFileWriter writer = new TestFileWriter().section(2, 2, 4);
        for (int i = 1; i <= 4; i++)
            writer.page("R" + i).question(i, WebTestPage.TRUEFALSE, 0, "R" + i, "?", "True", "True|False", 1);
        WebTestPage section = writer.load();
        assertEquals(2, section.getNumPages(false));
        for (int iSeed = 0; iSeed < 20; iSeed++) {
            WebTestPage[] pages = new WebTestPage[2];
            assertEquals(2, section.populatePages(pages, 0, 2, false, new Random(iSeed)));
            assertTrue(pages[0].strPageName.startsWith("R"));
            assertNotEquals(pages[0].strPageName, pages[1].strPageName);
        }
    }

    @Test
    void gradesDecodedAnswers() {
        grade();
        assertEquals(4, root.getScore());
        assertEquals(9, root.getMaxScore());
        // The short answer has weight 1, so the test is not scoreable; the weight-0 short answer
        // in the next test keeps it scoreable.
        assertFalse(root.isScoreable());
        assertEquals(1, root.getNumTFQuestions());
        assertEquals(0, root.getNumCorrectTFQuestions());
        // The 7 multiple-choice items are Q2, Q3, both Q4 pairs and the three Q6 choices, and Q5
        // is in neither count; the correct ones are Q2, Q3, pair 4-1 and choice 6-1, giving 4.
        assertEquals(7, root.getNumMCQuestions());
        assertEquals(4, root.getNumCorrectMCQuestions());
        assertTrue(root.isQuestionOnPage("q3"));
        assertFalse(root.isQuestionOnPage("Q9"));
        // The True/False answer matches regardless of case.
        assertEquals(1, root.isQuestionCorrect("Q1", "true"));
        assertEquals(3, root.isQuestionCorrect("Q6", "A,E"));
    }

    @Test
    void weightlessShortAnswerKeepsTheTestScoreable() throws IOException {
        WebTestPage section = new TestFileWriter().section(1, 0, 1)
            .page("P").question(1, WebTestPage.SHORTANSWER, 0, "Q1", "Why?", "", "", 0).load();
        assertTrue(section.isScoreable());
    }

    @Test
    void writesTextResultsWithAndWithoutTheKey() {
        grade();
        StringBuffer strText = new StringBuffer();
        // The return value is the nine-item count. With the key and Unicode on, each item is a
        // CRLF-ended block: a "Question N" line, the text, the answer line and the key, and a
        // correct answer is marked "You answered correctly:".
        assertEquals(9, root.createTextResults(0, true, strText, strings, true));
        String str = strText.toString();
        assertTrue(str.startsWith("Question 1\r\nThe sky is blue.\r\nYou answered: False\r\nCorrect answer: True\r\n"), str);
        assertTrue(str.contains("Question 3\r\nSeason of heat (\u20AC)?\r\nYou answered correctly: \u00E9t\u00E9\r\n"), str);
        assertTrue(str.contains("You answered: 50%\r\n"), str);
        assertTrue(str.contains("You answered incorrectly (selected): B\r\n"), str);

        strText = new StringBuffer();
        // Without the key and without Unicode, no key lines are written and "€" becomes "&#8364;"
        // in the question text, while é (below 0x100) stays.
        root.createTextResults(0, false, strText, strings, false);
        str = strText.toString();
        assertFalse(str.contains("Correct answer"), str);
        assertTrue(str.contains("Season of heat (&#8364;)?\r\nYou answered: \u00E9t\u00E9\r\n"), str);
    }

    @Test
    void answerToOneQuestionLeavesTheOthersAnswers() {
        grade();
        // Checking one answer must not clear the answers stored by gradeQuestions for other
        // questions.
        root.isQuestionCorrect("Q1", "True");
        StringBuffer strText = new StringBuffer();
        root.createTextResults(0, false, strText, strings, true);
        assertTrue(strText.toString().contains("You answered: Tom & Jerry\r\n"), strText.toString());
    }

    @Test
    void writesEscapedXMLResults() throws IOException {
        grade();
        StringBuffer strText = new StringBuffer();
        root.createXMLResults(0, true, strText, strings, true);
        String str = strText.toString();
        assertTrue(str.contains("<questiontext>Pick &lt;one&gt; &amp; only one</questiontext>"), str);
        // Both the key and the answer are escaped, and the answer follows the key after a CRLF and
        // two tabs.
        assertTrue(str.contains("<correctanswer>Tom &amp; Jerry</correctanswer>\r\n\t\t<answer>Tom &amp; Jerry</answer>"), str);

        // In an individually graded multiple-choice question each choice is its own item: the
        // chosen "Tom & Jerry" shows "You answered:" with it, and the unchosen one has "N/A"
        // before it.
        WebTestPage section = new TestFileWriter().section(0, 0, 1)
            .page("P1").question(1, WebTestPage.MULTCHOICE, WebTestPage.QUESTION_GRADE_INDIVIDUALLY, "Q1", "Pick",
                                 "Tom & Jerry", "Tom & Jerry|Laurel & Hardy", 1)
            .load();
        ArrObject[] arrItems = {new ArrObject()};
        arrItems[0].strName = "Q1";
        arrItems[0].strValue = "Tom%20%26%20Jerry";
        section.gradeQuestions(arrItems, 1, false);
        strText = new StringBuffer();
        section.createXMLResults(0, true, strText, strings, true);
        str = strText.toString();
        assertTrue(str.contains("<correctanswer>Tom &amp; Jerry</correctanswer>\r\n\t\t<answer>You answered: Tom &amp; Jerry"), str);
        assertTrue(str.contains("<answer>You answered: N/A, Laurel &amp; Hardy"), str);
    }

    @Test
    void writesCGIResultsForEveryItem() {
        grade();
        Properties props = new Properties();
        // Keys number items from 1 across the tree: item 5 is the second Q4 pair (answer "2-1",
        // key "2-2") and item 9 the third Q6 choice, unselected, hence "N/A, E", while QuestionID
        // keeps the question id 6. For the blank, only the first accepted answer, "summer", is the
        // key.
        assertEquals(9, root.createCGIResults(0, props, strings, true));
        assertEquals("The sky is blue.", props.getProperty("Question1"));
        assertEquals("False", props.getProperty("Answer1"));
        assertEquals("True", props.getProperty("CorrectAnswer1"));
        assertEquals("1", props.getProperty("QuestionType1"));
        assertEquals("1", props.getProperty("QuestionID1"));
        assertEquals("summer", props.getProperty("CorrectAnswer3"));
        assertEquals("Match the pairs", props.getProperty("Question5"));
        assertEquals("2-1", props.getProperty("Answer5"));
        assertEquals("2-2", props.getProperty("CorrectAnswer5"));
        assertEquals("Pick the vowels", props.getProperty("Question9"));
        assertEquals("N/A, E", props.getProperty("Answer9"));
        assertEquals("6", props.getProperty("QuestionID9"));
    }

    @Test
    void writesAICCAndSCORMInteractions() throws IOException {
        WebTestPage section = new TestFileWriter().section(0, 0, 2)
            .page("P1").question(11, WebTestPage.FILLBLANK, 0, "Q1", "Say \"hi\"", "say \"hi\"|hello", "", 1)
            .page("P2").question(12, WebTestPage.MULTCHOICE, WebTestPage.QUESTION_ALLOW_MULTIPLE, "Q2",
                                 "Vowels", "A,E", "A|B|E", 2)
            .load();
        WebTestPage[] pages = new WebTestPage[2];
        section.populatePages(pages, 0, 2, false, new Random(1));
        assertTrue(pages[0].startInteractions());
        pages[0].setInteraction("q1");
        ArrObject[] arrItems = {new ArrObject(), new ArrObject()};
        arrItems[0].strName = "Q1";
        arrItems[0].strValue = "say%20%22hi%22";
        arrItems[1].strName = "Q2";
        arrItems[1].strValue = "A,E";
        section.gradeQuestions(arrItems, 2, false);

        StringBuffer strBuff = new StringBuffer();
        // With 0 as the format number the output is a CSV header line and one line per question;
        // quotes in the fill-in text and responses get a backslash, the key is the first accepted
        // answer, the latency is under ten seconds, and the id joins the variable name, the
        // question id and a number with "_".
        pages[0].handleInteractions(strBuff, "C1", "S1", "L1", 0, null, 0, true, false);
        String[] arrLines = strBuff.toString().split("\n");
        assertEquals("\"course_id\",\"student_id\",\"lesson_id\",\"date\",\"time\",\"interaction_id\",\"objective_id\","
                     + "\"type_interaction\",\"correct_response\",\"student_response\",\"result\",\"weighting\","
                     + "\"latency\",\"text\"", arrLines[0]);
        assertTrue(arrLines[1].matches("\"C1\",\"S1\",\"L1\",\"\\d{4}/\\d\\d/\\d\\d\",\"\\d\\d:\\d\\d:\\d\\d\","
                   + "\"Q1_11_\\d+\",\"\",\"fill-in\",\"say \\\\\"hi\\\\\"\",\"say \\\\\"hi\\\\\"\",\"correct\","
                   + "\"1\",\"00:00:0\\d\",\"Say \\\\\"hi\\\\\"\""), arrLines[1]);

        strBuff = new StringBuffer();
        pages[1].handleInteractions(strBuff, "C1", "S1", "L1", 0, null, 0, false, false);
        // Choices are reported by position letter: "A,E" out of A|B|E becomes "{A,C}", since E is
        // the third choice.
        assertTrue(strBuff.toString().split("\n")[1].contains(",\"choice\",\"{A,C}\",\"{A,C}\",\"correct\","),
                   strBuff.toString());

        strBuff = new StringBuffer();
        // With 12 the output is a single putSCORMInteractions call holding the id, time, type,
        // key, weight 2, response and result.
        pages[1].handleInteractions(strBuff, "C1", "S1", "L1", 0, null, 12, false, false);
        assertTrue(strBuff.toString().matches("putSCORMInteractions\\( \"Q2_12_\\d+\",null,\"\\d\\d:\\d\\d:\\d\\d\","
                   + "\"choice\",\"A,C\",\"2\",\"A,C\",\"correct\",null,null\\); "), strBuff.toString());

        strBuff = new StringBuffer();
        // With 2004 the time gains a date and a "T", and the letters are joined by "[,]".
        pages[1].handleInteractions(strBuff, "C1", "S1", "L1", 0, null, 2004, false, false);
        assertTrue(strBuff.toString().matches("putSCORMInteractions\\( \"Q2_12_\\d+\",null,"
                   + "\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\",\"choice\",\"A\\[,\\]C\",\"2\",\"A\\[,\\]C\","
                   + "\"correct\",null,null\\); "), strBuff.toString());
    }

    @Test
    void reportsUnansweredQuestionsWithoutAResponse() throws IOException {
        WebTestPage section = new TestFileWriter().section(0, 0, 2)
            .page("P1").question(1, WebTestPage.TRUEFALSE, 0, "Q1", "Sky?", "True", "True|False", 1)
            .page("P2").question(2, WebTestPage.MULTCHOICE, 0, "Q2", "Pick", "B", "A|B", 1)
            .load();
        // Grading with no items leaves every question unanswered; each is still reported, with
        // null as the response and "incorrect" as the result.
        section.gradeQuestions(new ArrObject[0], 0, false);
        StringBuffer strBuff = new StringBuffer();
        section.handleInteractions(strBuff, "C1", "S1", "L1", 0, null, 2004, false, false);
        String str = strBuff.toString();
        assertTrue(str.contains(",\"true-false\",\"true\",\"1\",null,\"incorrect\","), str);
        assertTrue(str.contains(",\"choice\",\"B\",\"1\",null,\"incorrect\","), str);
    }
}
