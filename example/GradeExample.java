/*
 * Runs the grading path a calling program would take: it loads the string table, reads the test
 * tree from the file named by the first argument, draws the learner's pages, grades the remaining
 * NAME=VALUE arguments and prints the score and the text results with the key. Score and results
 * are read only after gradeQuestions has stored the answers, so they reflect this run's arguments.
 * Exit status 2 means no arguments were given and 1 means the test file could not be read.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * This example plays the calling program's part: it loads a test file,
 * picks the learner's pages, grades the answers given on the command line
 * and prints the score and the text results with the answer key.
 * <p>
 * Usage: <code>java -cp target/classes example/GradeExample.java TESTFILE
 * NAME=VALUE ...</code>, values URL-escaped as a page sends them.
 *
 */
public class GradeExample {

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("Usage: GradeExample TESTFILE NAME=VALUE ...");
            System.exit(2);
        }

        TitleMgrStrings strings = new TitleMgrStrings();
        // The table is looked up relative to the current directory's URL; createTextResults later
        // takes its labels from it.
        strings.loadStringFile(new File(".").toURI().toURL(), "strings.dat", false);

        WebTestPage test = new WebTestPage();
        try (DataInputStream dis = new DataInputStream(new FileInputStream(args[0]))) {
            test.loadTestPage(dis, 0, "", false);
        } catch (IOException e) {
            System.out.println("Cannot read test file " + args[0] + ": " + e);
            System.exit(1);
        }

        // The array is sized from getNumPages so populatePages can fill every slot from index 0;
        // the count it returns is printed.
        int iNumPages = test.getNumPages(false);
        WebTestPage[] arrPages = new WebTestPage[iNumPages];
        System.out.println("Pages: " + test.populatePages(arrPages, 0, iNumPages, false, new Random()));
        System.out.println("Questions: " + test.getQuestionList());

        // One item per argument after the test file; with only TESTFILE given the array is empty
        // and grading gets zero items.
        ArrObject[] arrItems = new ArrObject[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            // Split at the first '=', so "Q1=True" gives name Q1 and value True, "Q2=a=b" keeps
            // "a=b" as the value, and a bare "Q3" gets an empty value; values stay URL-escaped
            // here.
            int iPos = args[i].indexOf('=');
            arrItems[i - 1] = new ArrObject();
            arrItems[i - 1].strName = (iPos < 0) ? args[i] : args[i].substring(0, iPos);
            arrItems[i - 1].strValue = (iPos < 0) ? "" : args[i].substring(iPos + 1);
        }
        test.gradeQuestions(arrItems, arrItems.length, false);
        System.out.println("Score: " + test.getScore() + "/" + test.getMaxScore());

        StringBuffer strText = new StringBuffer();
        test.createTextResults(0, true, strText, strings, true);
        System.out.print(strText);
    }
}
