/*
 * Builds and walks a tree of test content loaded from a binary stream, in which sections and pages
 * hold children and questions are leaves. loadTestPage creates the tree recursively and must run
 * first, because it also sets each question's choice array and date formatters. populatePages and
 * getNumPages flatten the tree into an ordered page list, and a section can sample a random subset
 * of its pages. gradeQuestions or isQuestionCorrect store the user's answer and score on each
 * matching leaf. The counting, scoring and report methods then recurse over the same tree, passing
 * a running question number through each call. Individually graded questions split into one
 * sub-item per choice ('|'-separated strChoices) or per pair (','-separated strCorrectAnswer).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

/**
 * One node of the test tree: a section, a page or a question, chosen by iPageType. Every recursive
 * method treats a node with iNumChildren == 0 as a leaf and acts on its question fields only if
 * iQuestType is not UNKNOWN.
 */
public class WebTestPage implements Cloneable {
	// Static values for different question types
	public final static int UNKNOWN = 0;
	/**
	 * Codes stored in iQuestType. UNKNOWN is the default int value, so any node whose type was
	 * never read from the stream is skipped by the leaf branches of the grading and report
	 * methods.
	 */
	public final static int TRUEFALSE = 1;
	public final static int MULTCHOICE = 2;
	public final static int SHORTANSWER = 3;
	public final static int ESSAY = 4;
	public final static int FILLBLANK = 5;
	public final static int MATCHING = 6;
	public final static int DRAGDROP = 7;
	public final static int INSTRUCTIONS = 8;
	public final static int HOTSPOT = 9;
    public final static int LIKERT = 10;
    public final static int ORDINAL = 11;

    /**
     * Tag values that the first int of each stream record must equal; loadTestPage throws
     * IOException for any other value.
     */
    public final static int PAGE_TYPE = 0x50414745;
    public final static int QUESTION_TYPE = 0x4F515354;
    public final static int TESTSECTION_TYPE = 0x54534543;

	/**
	 * Bit flags combined in iQuestFlags and tested with a bitwise AND; in this class only question
	 * records set them.
	 */
	public final static int QUESTION_ALLOW_MULTIPLE = 0x01;		// allow multiple answers to questions - separate with commas
	public final static int QUESTION_SHOW_FEEDBACK = 0x02;		// show feedback when answered
	public final static int QUESTION_GRADE_INDIVIDUALLY = 0x04;	// grade question sets by each answer
	public final static int QUESTION_PERSIST_ANSWER = 0x08;		// persist the user's answer
	public final static int QUESTION_SURVEY_QUESTION = 0x10;			// question will not be graded

	// Structure members
	int iPageType;		// type of page
	/**
	 * Drives all recursion: zero makes the node a leaf, and arrChildren then stays null.
	 */
	int iNumChildren;	// number of child pages
	/**
	 * -1 until a question record supplies an id; getQuestionList skips leaves that still hold -1.
	 */
	int iQuestId;		// question id
	int iQuestType;		// type of question
	int iQuestFlags;	// flags for question mode
	/**
	 * Passed down from the enclosing section during loading, so a question reports the id of the
	 * nearest section above it.
	 */
	int iSectionId;		// section id this question is a part of (or 0 for no associated section)
	int iSectionFlags;	// flags for section info
	/**
	 * When greater than zero, populatePages picks this many pages at random from the section's
	 * descendants, and getNumPages reports this number instead of the real count.
	 */
	int iNumberRandomPages;	// number of random pages
	/**
	 * Multiplies every score and count; defaults to 1 so a record that ends before the weight
	 * field still counts once.
	 */
	int iQuestWeight;	// weight of the question
	String strPageName;	// name of the page
	String strVarName;					// name of the variable to hold this page's info
	String strQuestionText;				// text of the question or instructions
	/**
	 * Format depends on the type: ','-separated choice texts for multiple choice, ','-separated
	 * "n-m" pairs for matching and drag-drop, '|'-separated accepted alternatives for fill in the
	 * blank.
	 */
	String strCorrectAnswer;			// text of the correct answer
	String strChoices;					// choices to choose from (for multiple choice, matching, etc.)
	/**
	 * Built from strChoices only for individually graded multiple choice and hotspot questions;
	 * for every other question it stays null.
	 */
	String[] arrChoices;	// array of text choices
	WebTestPage []arrChildren;			// array of pointers to child pages
	/**
	 * Already multiplied by iQuestWeight when gradeQuestions sets it; getScore sums it.
	 */
	int iOurScore;						// awarded score
	String strOurAnswer;				// answer text this user gave
	Date dateInteraction;				// time of the last interaction
	/**
	 * Zero means no timing is in progress; setInteraction only adds time while this is positive.
	 */
	long lStartTime;					// holds the first time we hit this page (used for timing)
	long lElapsedTime;					// total elapsed time we hit this page (used for timing)
    /**
     * Created only when a question record's type field is read, so the leaves that
     * handleInteractions formats dates for always have them.
     */
    SimpleDateFormat dateFormatter = null;
    SimpleDateFormat timeFormatter = null;
    SimpleDateFormat date2004Formatter = null;
    /**
     * Millisecond value of local midnight on the base date of java.sql.Time; adding an elapsed
     * duration to it and formatting with HH:mm:ss prints the duration as a clock time, so 90,000
     * ms gives 00:01:30 and durations of a day or more wrap around.
     */
    long lZeroTime = 0;

    /**
     * Object.clone makes a shallow copy, so the clone shares arrChildren, arrChoices, the
     * formatters and all strings with the original; populatePages relies on this to copy pages
     * cheaply. Because the class implements Cloneable the checked exception is not raised here.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        // No objects in this class, so just use simple clone
        return super.clone();
    }

    /**
     * Sets the two non-zero defaults, the -1 question id and the weight of 1; the other
     * assignments repeat Java's default values.
     */
    public WebTestPage()
    {
        // Init the members, including the ones that default to something that isn't 0
        iQuestId = -1;
        iQuestWeight = 1;
        strPageName = null;
    	strVarName = null;					// name of the variable to hold this page's info
    	strQuestionText = null;				// text of the question or instructions
    	strCorrectAnswer = null;			// text of the correct answer
    	strChoices = null;					// choices to choose from (for multiple choice, matching, etc.)
    	arrChoices = null;	                // array of text choices
        arrChildren = null;
    	iOurScore = 0;						// awarded score
    	strOurAnswer = null;				// answer text this user gave
    	dateInteraction = null;				// time of the last interaction
    	lStartTime = 0;
    	lElapsedTime = 0;
        dateFormatter = null;
        timeFormatter = null;
        date2004Formatter = null;
    }

    /**
     * Reads one record and, through recursive calls, all of its descendants from sIn. A record is
     * a type tag, a total size, then type-specific fields, each read only while the byte counter
     * is below the size, so a short record leaves its later fields at their defaults. Children
     * follow their parent's fields directly in the stream and each child counts its own bytes.
     * Returns true whenever it finishes; an unknown tag or a stream error ends the whole load with
     * an IOException. str and bCleansePageLimit are only passed on to the children.
     */
    public boolean loadTestPage(DataInputStream sIn, int iInherentSectionId, String str, boolean bCleansePageLimit)
        throws IOException
    {
        int iTotalSize, iTemp;
        int iNumBytesRead = 0;
        boolean bMore = true;
        // The indent string grows by four spaces per level but is only forwarded to the children.
        String strIndent = str + "    ";	// add an indent level to the string we pass down the tree
    	int i;

    	// We might already know our section id based on the current section we're in
        iSectionId = iInherentSectionId;

        // Start loading from the stream
    	iPageType = sIn.readInt();
        // Size of the fields that follow, compared against a counter that does not include these
        // two header ints.
        iTotalSize = sIn.readInt();
        switch (iPageType)
        {
    		// Section record: id, random page count, flags and child count, in that order. The
    		// children get the id just read as their inherent section id.
    		case TESTSECTION_TYPE:		// test section
    			// Read the section id
    			if (bMore)
                {
    				// Replaces the inherited section id, so nested sections give their own id to
    				// the questions under them.
    				iSectionId = sIn.readInt();
    				iNumBytesRead += 4;
    				if (iNumBytesRead >= iTotalSize)
    					bMore = false;
    			}
			    // Get the flags for the number of random pages
			    if (bMore)
                {
			        iNumberRandomPages = sIn.readInt();
				    iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
				        bMore = false;
                }
				// get the section flags
				if (bMore)
                {
					iSectionFlags = sIn.readInt();
				    iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
				        bMore = false;
                }
				// read the number of children pages
				if (bMore)
                {
					// The child count is not checked against the size, so the children are read
					// whenever this field was reached.
					iNumChildren = sIn.readInt();
					iNumBytesRead += 4;
					if (iNumChildren > 0)
                    {
						arrChildren = new WebTestPage[iNumChildren];
						for (i=0; i<iNumChildren; i++)
                        {
							arrChildren[i] = new WebTestPage();
							arrChildren[i].loadTestPage(sIn, iSectionId, strIndent, bCleansePageLimit);
						}
					}
				}	// else there are no children
				break;

    		// Regular page: a length-prefixed name, then the child count. Its children inherit the
    		// section id passed in from above, not one of the page's own.
    		case PAGE_TYPE:	// regular page

    			if (bMore)
                {
	    			// If the length field is the last field within the size, the name itself is
	    			// not read and stays null; for example, a size of 4 ends the record right
	    			// after this int.
	    			iTemp = sIn.readInt();	// length of the page name
    		    	iNumBytesRead += 4;
		        	if (iNumBytesRead >= iTotalSize)
	    	    		bMore = false;
    				else
                    {
    					// The counter advances by the declared length, so the size check assumes
    					// readString consumes exactly iTemp bytes.
    					strPageName = TitleMgrStrings.readString(sIn, iTemp);
	    				iNumBytesRead += iTemp;
    		        	if (iNumBytesRead >= iTotalSize)
	    	    			bMore = false;
    				}
    			}
    			if (bMore)
                {
	    			iNumChildren = sIn.readInt();	// number of children pages
    		    	iNumBytesRead += 4;
                }

				// iNumChildren stays 0 when the record ended before the count, so no children are
				// read.
				if (iNumChildren > 0)
                {
					arrChildren = new WebTestPage[iNumChildren];
					for (i=0; i<iNumChildren; i++)
                    {
						arrChildren[i] = new WebTestPage();
						arrChildren[i].loadTestPage(sIn, iSectionId, strIndent, bCleansePageLimit);
					}
				}	// else there are no children
				break;

    		// Question record: id, type, flags, then page name, variable name, question text,
    		// correct answer and choices (each length-prefixed), then the weight. A question never
    		// reads a child count, so it is always a leaf.
    		case QUESTION_TYPE:	// question
                iQuestId = sIn.readInt();
			    iNumBytesRead += 4;
		        if (iNumBytesRead >= iTotalSize)
		            bMore = false;
		        // Read the question type
		        if (bMore)
                {
			        iQuestType = sIn.readInt();
				    iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
				        bMore = false;

                    // Initialize our date formatter
                    dateFormatter = new SimpleDateFormat ("yyyy/MM/dd");
                    timeFormatter = new SimpleDateFormat ("HH:mm:ss");
                    date2004Formatter = new SimpleDateFormat ("yyyy-MM-dd");

                    // Midnight base used by handleInteractions to format elapsed times as
                    // HH:mm:ss.
                    lZeroTime = Time.valueOf ("00:00:00").getTime();
                }
				// Read the question flags
				if (bMore)
                {
					iQuestFlags = sIn.readInt();
				    iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
				        bMore = false;
                }
			    if (bMore)
                {
		        	iTemp = sIn.readInt();	// length of the page name
			    	iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
					    bMore = false;
				    else
                    {
					    strPageName = TitleMgrStrings.readString(sIn, iTemp);
					    iNumBytesRead += iTemp;
				        if (iNumBytesRead >= iTotalSize)
					        bMore = false;
				    }
			    }
    			if (bMore)
                {
	    			iTemp = sIn.readInt();	// length of variable name
    			    iNumBytesRead += 4;
	    	    	if (iNumBytesRead >= iTotalSize)
		    	        bMore = false;
    			    else
                    {
	    		        strVarName = TitleMgrStrings.readString(sIn, iTemp);
    	    	        iNumBytesRead += iTemp;
    		        	if (iNumBytesRead >= iTotalSize)
	    	    	        bMore = false;
                    }
                }
			    if (bMore)
                {
		        	iTemp = sIn.readInt();	// length of question text
			    	iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
					    bMore = false;
				    else
                    {
					    strQuestionText = TitleMgrStrings.readString(sIn, iTemp);
					    iNumBytesRead += iTemp;
				        if (iNumBytesRead >= iTotalSize)
					        bMore = false;
				    }
			    }
    			if (bMore)
                {
	    			iTemp = sIn.readInt();	// length of the correct answer
    			    iNumBytesRead += 4;
	    	    	if (iNumBytesRead >= iTotalSize)
		    	        bMore = false;
    			    else
                    {
	    		        strCorrectAnswer = TitleMgrStrings.readString(sIn, iTemp);
    	    	        iNumBytesRead += iTemp;
    		        	if (iNumBytesRead >= iTotalSize)
	    	    	        bMore = false;
                    }
                }
			    if (bMore)
                {
		        	iTemp = sIn.readInt();	// length of the choice items
			    	iNumBytesRead += 4;
				    if (iNumBytesRead >= iTotalSize)
					    bMore = false;
				    else
                    {
					    strChoices = TitleMgrStrings.readString(sIn, iTemp);
					    iNumBytesRead += iTemp;
				        if (iNumBytesRead >= iTotalSize)
					        bMore = false;
				    }
			    }
    			if (bMore)
                {
	    			// Read last; if the record ends earlier, the constructor's weight of 1 stays.
	    			iQuestWeight = sIn.readInt();
    				iNumBytesRead += 4;
	    			if (iNumBytesRead >= iTotalSize)
		    		    bMore = false;
                }

			    // If this is an individually graded multiple choice or hotspot question, then put the choices into an array
			    if (((iQuestType == WebTestPage.MULTCHOICE) || (iQuestType == WebTestPage.HOTSPOT)) &&
			        ((iQuestFlags & WebTestPage.QUESTION_GRADE_INDIVIDUALLY) != 0))
			        populateChoicesArray();
			    break;

    		default:
				// Any unrecognized tag aborts loading; the exception passes up through every
				// recursive caller.
				throw new IOException();
		}
        return true;
    }

    /**
     * Appends copies of the pages below and including this node to apgToPopulate, starting at
     * iNextPage, and returns the next free index. Children are added before the node itself, so a
     * page comes after all of its descendant pages. With bAllPages false, a section with
     * iNumberRandomPages > 0 adds a random sample of its descendant pages instead. iPageCount only
     * limits the node's own insertion.
     */
    public int populatePages(WebTestPage[]apgToPopulate, int iNextPage, int iPageCount, boolean bAllPages, Random RNG)
    {
        int i, j, iTotalPages;

// If this page has children, then we add them to the array
// (If this is a question, then it doesn't have any children and the page will be added below)
if (iNumChildren > 0)
{
        // If this is a section with random pages, then randomly choose that many pages from the children
        if ((iNumberRandomPages > 0) && !bAllPages)
        {
            // Allocate an array of page pointers for our children and their children
            WebTestPage []apgChildren;
            // Marks which gathered pages have already been picked for the sample.
            boolean []abChildSelected;
            // getNumPages(true) counts every descendant page, ignoring nested random limits, so
            // the temporary array fits everything the recursive populate below writes.
            for (iTotalPages=0,i=0; i<iNumChildren; i++)
                iTotalPages += arrChildren[i].getNumPages(true); // get total number of pages below us
            // Holds all descendant pages in tree order before sampling; bAllPages is passed as
            // true so nested random sections do not sample a second time.
            apgChildren = new WebTestPage[iTotalPages];

            abChildSelected = new boolean[iTotalPages];

            // Now add all our children and their children
            for (i=0,j=0; i<iNumChildren; i++)
                j = arrChildren[i].populatePages(apgChildren, j, iTotalPages, true, RNG);

            // Clear out the selected array
            for (i=0; i<iTotalPages; i++)
                abChildSelected[i] = false;

            // Now randomly select from this array and populate the buffer passed
            for (i=0; i<iNumberRandomPages; i++)
            {
                // Takes the absolute value of the random int and reduces it modulo the total,
                // which gives a start index from 0 to iTotalPages - 1.
                int iToPick;

// Collision handling walks backward from the pick to the nearest unselected slot and walks forward
// only when slot 0 is also taken; with slots 2 and 3 taken, a pick of 3 settles on 1.
iToPick = Math.abs(RNG.nextInt()) % iTotalPages;

                // Search from our chosen location to the front of our array, finding the next unselected slot
                for (j=iToPick; (j>0) && abChildSelected[j]; j--);
                // If we didn't land on an unselected slot in the previous search, then search forward
                if (abChildSelected[j])
                    for (j=iToPick; (j<iTotalPages-1) && abChildSelected[j]; j++);

                // Mark that we've selected this item
                abChildSelected[j] = true;
                // Clone a copy of the page we selected into the array we were passed
                try
                {
                    // Writes the sampled copy at the caller's running index and advances it; the
                    // shallow clone shares children with the page it was copied from.
                    apgToPopulate[iNextPage++] = (WebTestPage)apgChildren[j].clone();
                }
                catch (CloneNotSupportedException e) {}
            }
        }
        else // populate the buffer with our children in order
        {
            // In-order branch: each child's return value becomes the start index for the next
            // child, so the calls must run in sequence.
            for (i=0; i<iNumChildren; i++)
            {
                // bAllPages and RNG are passed unchanged, so a random section deeper in the tree
                // still samples when bAllPages is false.
                iNextPage = arrChildren[i].populatePages(apgToPopulate, iNextPage, iPageCount, bAllPages, RNG);
            }
        }
}

        // If this was a page, then add it (if it's not over the total page size)
        if ((iPageType == WebTestPage.PAGE_TYPE) && (iNextPage < iPageCount))
        {
            // Only PAGE_TYPE nodes add themselves; sections and questions appear only through
            // their pages.
            try
            {
                apgToPopulate[iNextPage++] = (WebTestPage)clone();
            }
            catch (CloneNotSupportedException e) {}
        }

        // The returned index equals the number of slots now filled, for the caller to continue
        // from.
        return iNextPage;
    }


/**
 * Counts the pages populatePages would emit from this node. A random section asked with bAllPages
 * false reports iNumberRandomPages without descending, so a section with 3 pages and a random
 * count of 2 returns 2, or 3 when bAllPages is true.
 */
public int getNumPages(boolean bAllPages)
{
    int i, iNumPages = 0;

    if (iNumberRandomPages > 0 && !bAllPages)
return iNumberRandomPages;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iNumPages += arrChildren[i].getNumPages(bAllPages);
        }
    }
    if (iPageType == WebTestPage.PAGE_TYPE)
        iNumPages++;

    return iNumPages;
}

/**
 * Sums the highest score reachable below this node; each leaf contributes only if it is not a
 * survey question. An individually graded leaf is worth its sub-item count times its weight, and
 * any other leaf with a known type is worth its weight.
 */
public int getMaxScore()
{
    int i, j, iMaxScore = 0;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iMaxScore += arrChildren[i].getMaxScore();
        }
    }
    else
    {
            // Containers never have flags set by loadTestPage, so the survey test only affects
            // question leaves.
            if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
            {
                if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                {
                    // Counting starts at 1 because a delimited list has one more item than
                    // delimiters.
                    int iNumSubItems = 1;
                    // Find the number of sub items for this type
                    switch (iQuestType)
                    {
                        case MULTCHOICE:
                        case HOTSPOT:
                            // Multiple choice and hotspot sub-items are the '|'-separated choices:
                            // "Red|Green|Blue" with weight 2 gives 3 * 2 = 6.
                            j = strChoices.indexOf('|');
                            while (j != -1)
                            {
                                iNumSubItems++;
                                j = strChoices.indexOf('|', j+1);
                            }
                            break;
                        default:
                            // Other types count ','-separated pairs in the correct answer:
                            // "1-2,2-3" gives 2 sub-items.
                            j = strCorrectAnswer.indexOf(',');
                            while (j != -1)
                            {
                                iNumSubItems++;
                                j = strCorrectAnswer.indexOf(',', j+1);
                            }
                            break;
                    }
                    iMaxScore = iNumSubItems * iQuestWeight;
        		} else {
                    // If the type is not unknown, add it's weight to the grade
				    if (iQuestType != UNKNOWN)
					    iMaxScore = iQuestWeight;
				}
            }
    }
    return iMaxScore;
}

/**
 * Sums iOurScore across leaves, excluding survey and unknown-type leaves in the same way
 * getMaxScore does, so the two totals can be compared directly. It reports zero until
 * gradeQuestions has run.
 */
public int getScore()
{
    int i, iScore = 0;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iScore += arrChildren[i].getScore();
        }
    }
    else
    {
            if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
            {
                if (iQuestType != UNKNOWN)
                    iScore = iOurScore;
            }
    }
    return iScore;
}

/**
 * Returns false as soon as any non-survey short answer or essay question with positive weight is
 * found, because those types have no automatic grading in isCorrect; otherwise returns true,
 * including for a tree with no questions.
 */
public boolean isScoreable()
{
    int i;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            if (!arrChildren[i].isScoreable())
return false;
        }
    }
    else
    {
            if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
            {
				// Short answer and essay questions can't be scored automatically
				// Don't include those questions, however, if the weight is zero
			    if (((iQuestType == SHORTANSWER) || (iQuestType == ESSAY)) &&
					(iQuestWeight > 0))
					return false;
			}
    }
    return true;
}


/**
 * Grades the whole answer in strOurAnswer as 1 or 0, without weight. Survey questions and types
 * with no automatic check fall through to 0, while instructions give 1 even when nothing was
 * answered.
 */
public int isCorrect()
{
    int i, j;
    String str1 = null;

    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
    {
        switch (iQuestType)
        {
            case INSTRUCTIONS:	// lessons with instructions always give em the points
        	    return 1;
            case ORDINAL:       // (can only happen when NOT iGradeIndividually)
            case SHORTANSWER:
            case ESSAY:
            case LIKERT:        // (can only happen when NOT iGradeIndividually)
                break;
            case TRUEFALSE:
                // True/false compares ignoring case, so "true" matches "True".
                if ((strOurAnswer != null) && strOurAnswer.equalsIgnoreCase(strCorrectAnswer))
                    return 1;
                break;
            case MULTCHOICE:	// match exact answers
            case HOTSPOT:
                // Multiple choice and hotspot need an exact, case-sensitive match of the whole
                // answer string, including the order of any ','-separated items.
                if ((strOurAnswer != null) && strOurAnswer.equals(strCorrectAnswer))
                    return 1;
                break;
            case MATCHING:
            case DRAGDROP:
                if ((strOurAnswer != null) && strOurAnswer.equalsIgnoreCase(strCorrectAnswer))
                    return 1;
                break;
            // Each '|'-separated alternative is tried in turn. For correct "cat|Kitten" and answer
            // "kitten": the first pass takes "cat" and sets i to 3, the second finds no more '|'
            // and takes "Kitten", which matches ignoring case.
            case FILLBLANK:		// any of the matching items in the "|" delimited list will be accepted
                // Search the '|' delimited string for a match
                i = -1;
                // i holds the previous '|' position and starts at -1 so the first substring begins
                // at index 0; the loop ends when indexOf finds no further '|'.
                do
                {
		            // With no answer, i never changes from -1, so the loop exits after one pass
		            // and the method returns 0.
		            if (strOurAnswer != null)
                    {
			            j = strCorrectAnswer.indexOf('|', i+1);
					    if (j != -1)
			                str1 = strCorrectAnswer.substring(i+1, j);
					    else
			                str1 = strCorrectAnswer.substring(i+1);
					    i = j;

			            if (strOurAnswer.equalsIgnoreCase(str1))
                        {
				            return 1;
                        }
                    }
		        } while (i != -1);	// do while there are more items in the sequence to test
                break;
        }
    }
    return 0;	// any fall through gets a zero score
}

/**
 * Grades one sub-item as 1 or 0. For individually graded multiple choice and hotspot, a choice
 * counts as correct when the student's picking it agrees with whether it belongs to the correct
 * answer. For all other types, str2Test must equal, ignoring case, the matching pair with the same
 * number in strCorrectAnswer.
 */
public int isCorrect(int iSubItem, String str2Test)
{
    String str1 = null;
    boolean b1, b2;

    // Test based on the question type and it's settings
    if ((iQuestType == MULTCHOICE || iQuestType == HOTSPOT) &&
        ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0))
    {
        // iSubItem is a zero-based index into arrChoices, so it must be less than the number of
        // '|'-separated choices.
        str1 = arrChoices[iSubItem];

        // See if this choice item is part of the correct answer
        b1 = IsChoiceStrPartOf(str1, strCorrectAnswer);

        // See if the student picked the item
        b2 = IsChoiceStrPartOf(str1, str2Test);

        // Both a correct choice that was picked and a wrong choice that was left out earn the
        // point. For choices A|B|C, correct "A,C" and answer "A,B", A scores 1, B scores 0 and C
        // scores 0.
        if (b1)     // this was a correct choice
        {
            if (b2)     // and the student got it
                return 1;
        }
        else // this wasn't part of the correct answer
        {
            if (!b2)    // and the student didn't pick it, then they are correct
                return 1;
        }
    }
    else // use the complete strCorrectAnswer string
    {
        // Callers pass the student's pair already pulled out with GetMatchingPairString. With
        // correct "1-2,2-1" and sub-item 1, the expected text is "2-1".
        str1 = GetMatchingPairString(iSubItem, strCorrectAnswer);
        // An empty or null test string never matches, so a missing pair scores 0 even though
        // GetMatchingPairString returns "" for a missing key.
        if (str2Test != null && str2Test.length() > 0 && str2Test.equalsIgnoreCase(str1))
return 1;
    }
    return 0;
}


/**
 * Concatenates ';'-terminated question ids for every leaf that has an id, in tree order, survey
 * questions included. Individually graded questions add one "id-n" entry per sub-item, numbered
 * from 1.
 */
public String getQuestionList()
{
    int i, iLength;
    String str1, str2 = "";

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            str2 += arrChildren[i].getQuestionList();
        }
    }
    else
    {
        // -1 is the constructor's default, so leaves that never read a question record are left
        // out.
        if (iQuestId != -1)
        {
            str1 = new Integer(iQuestId).toString();
            // Individually graded matching and drag-drop questions get one entry per pair ("...;...;")
            if ((iQuestType == MATCHING || iQuestType == DRAGDROP) &&
                ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0))
            {
                // Search the ',' delimited string for the pairs
                i = 1;
                // One entry per ','-separated pair: id 7 with correct answer "1-2,2-3,3-1"
                // produces "7-1;7-2;7-3;".
                iLength = strCorrectAnswer.indexOf(',');
                while (iLength != -1)
                {
                    str2 += str1 + '-' + new Integer(i).toString() + ';';
                    i++;
                    iLength = strCorrectAnswer.indexOf(',', iLength+1);
                }
                // The final pair has no comma after it, so it is added once the loop ends.
                str2 += str1 + '-' + new Integer(i).toString() + ';';
            }
            else if ((iQuestType == MULTCHOICE || iQuestType == HOTSPOT) &&
                ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0))
            {
                // Choice entries follow arrChoices, so "A|B" with id 4 gives "4-1;4-2;".
                iLength = arrChoices.length;
                for (i=0; i<iLength; i++)
                {
                    str2 += str1 + '-' + new Integer(i + 1).toString() + ';';
                }
            }
            else    // one entry per question
                str2 += str1 + ';';
        }
    }
    return str2;
}

/**
 * Sums the weights of all non-survey true/false leaves; containers have no flags set, so they
 * always recurse.
 */
public int getNumTFQuestions()
{
    int iSum = 0, i;

    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
    {
        if (iNumChildren > 0)
        {
            for (i=0; i<iNumChildren; i++)
                iSum += arrChildren[i].getNumTFQuestions();
        }
        else
        {
            if (iQuestType == TRUEFALSE)
                iSum = iQuestWeight;
        }
    }
    return iSum;
}

/**
 * Weighted count of correct true/false answers, using the same leaves as getNumTFQuestions so the
 * two totals can be compared directly.
 */
public int getNumCorrectTFQuestions()
{
    int iSum = 0, i;

    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
    {
        if (iNumChildren > 0)
        {
            for (i=0; i<iNumChildren; i++)
                iSum += arrChildren[i].getNumCorrectTFQuestions();
        }
        else
        {
            if (iQuestType == TRUEFALSE)
                iSum = isCorrect() * iQuestWeight;
        }
    }
    return iSum;
}

/**
 * Weighted count of choice-style items: multiple choice, hotspot, fill in the blank, matching and
 * drag-drop. Any other type keeps a sum of 0, and multiplying by the weight leaves it 0.
 */
public int getNumMCQuestions()
{
    int iSum = 0, i;

    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
    {
        if (iNumChildren > 0)
        {
            for (i=0; i<iNumChildren; i++)
                iSum += arrChildren[i].getNumMCQuestions();
        }
        else
        {
            switch (iQuestType)
            {
                case MULTCHOICE:
                case HOTSPOT:
                case FILLBLANK:
		            // A question that is not individually graded counts as a single item.
		            iSum = 1;	// start the sum at 1 because there is one more item
						        // than there are delimiters between them
					if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
						// loop on the number of choice items for this question
                	    int j = strChoices.indexOf('|');
                	    // Choice-based types count '|'-separated entries in strChoices, so three
                	    // choices with weight 2 add 6.
                	    while (j != -1)
                	    {
                    	    iSum++;
                    	    j = strChoices.indexOf('|', j+1);
                	    }
                    }
                    break;
                case MATCHING:
                case DRAGDROP:
		            // Matching types count ','-separated pairs in the correct answer instead of
		            // the choices.
		            iSum = 1;	// start the sum at 1 because there is one more item
						        // than there are delimiters between them
					if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
						// loop on the number of choice items for this question
                	    int j = strCorrectAnswer.indexOf(',');
                	    while (j != -1)
                	    {
                    	    iSum++;
                    	    j = strCorrectAnswer.indexOf(',', j+1);
                	    }
                    }
                    break;
            }
            iSum *= iQuestWeight;
        }
    }
    return iSum;
}

/**
 * Weighted count of correct items among the same leaves and sub-items that getNumMCQuestions
 * counts, using strOurAnswer as stored by gradeQuestions or isQuestionCorrect.
 */
public int getNumCorrectMCQuestions()
{
    int iSum = 0, i;

    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
    {
        if (iNumChildren > 0)
        {
            for (i=0; i<iNumChildren; i++)
                iSum += arrChildren[i].getNumCorrectMCQuestions();
        }
        else
        {
            switch (iQuestType)
            {
                case MULTCHOICE:
                case HOTSPOT:
                case FILLBLANK:
                    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
                        // loop on the number of choice items for this question
                        for (i=0; i<arrChoices.length; i++)
                        {
                            // Each choice index is graded against the full stored answer;
                            // isCorrect(int, String) decides membership itself.
                            iSum += isCorrect(i, strOurAnswer);
                        }
                    }
                    else
                        iSum = isCorrect();
                    break;
                case MATCHING:
                case DRAGDROP:
                    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
                        // loop on the number of choice items for this question
	                    int j = 1;
                        // The pair count comes from the correct answer, and each student pair is
                        // found by its number, so pairs the student left out score 0.
                        int iNumOptions = strCorrectAnswer.indexOf(',');
                	    while (iNumOptions != -1)
                	    {
                    	    j++;
                    	    iNumOptions = strCorrectAnswer.indexOf(',', iNumOptions+1);
                        }
                	    for (i=0; i<j; i++)
                	    {
            			    iSum += isCorrect(i, GetMatchingPairString(i, strOurAnswer));
                        }
                    }
                    else
                        iSum = isCorrect();
                    break;
            }
            iSum *= iQuestWeight;
        }
    }
    return iSum;
}

/**
 * Returns true if any graded, known-type leaf below has strVarName equal to str ignoring case;
 * survey questions never match.
 */
public boolean isQuestionOnPage(String str)
{
    int i;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            if (arrChildren[i].isQuestionOnPage(str))
                return true;
        }
    }
    else if ((iQuestType != UNKNOWN) && ((iQuestFlags & WebTestPage.QUESTION_SURVEY_QUESTION) == 0) &&
        str.equalsIgnoreCase(strVarName))
        return true;
    return false;
}

// Note that it is possible we were passed a variable name that wasn't used on this page
// (that would happen in the case of populating a complete test's grade)
public int isQuestionCorrect(String str, String str2)
{
    // Stores str2 as the answer on every graded leaf whose variable name matches str, and returns
    // the sum of their unweighted correct counts, which is 0 when no leaf matches. iOurScore is
    // not updated here, so getScore does not reflect these answers.
    int i, iReturnVal = 0;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iReturnVal += arrChildren[i].isQuestionCorrect(str, str2);
        }
    }
    else if ((iQuestType != UNKNOWN) && ((iQuestFlags & WebTestPage.QUESTION_SURVEY_QUESTION) == 0))
    {
        // See if this is the page we are looking for
        if (str.equalsIgnoreCase(strVarName))
        {
            // Stored before grading because the sub-item grading below reads strOurAnswer.
            strOurAnswer = str2;
            if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
            {
                int iNumOptions;
                // This is a group, so grade each of its sub items
		        if ((iQuestType == MULTCHOICE) || (iQuestType == HOTSPOT))
		        {
			        // loop on the number of choice items for this question
			        iNumOptions = arrChoices.length;
			        // One point per choice that agrees with the key, so a fully correct
			        // three-choice question returns 3.
			        for (i=0; i<iNumOptions; i++)
				        iReturnVal += isCorrect(i, strOurAnswer);
		        }
		        else
                {
                    // Get the number of pairs in the correct answer
			        iNumOptions = 1;
                	// Pair count comes from the correct answer; student pairs are then looked up
                	// by number.
                	int j = strCorrectAnswer.indexOf(',');
                	while (j != -1)
                	{
                    	iNumOptions++;
                    	j = strCorrectAnswer.indexOf(',', j+1);
                	}
                    for (i=0; i<iNumOptions; i++)
                    {
            			iReturnVal += isCorrect(i, GetMatchingPairString(i, strOurAnswer));
                    }
                }
	        }
            else
            {
                // just test the one answer text
	            iReturnVal += isCorrect();
            }

        }
    }
    return iReturnVal;
}

/**
 * Clears every node's answer and score, then fills each known-type leaf from the first entry in
 * arrItems[0..iItemCount) whose strName matches strVarName ignoring case. Graded leaves get
 * iOurScore as the correct count times the weight. A leaf with no matching entry keeps a null
 * answer and a score of 0. bAllPages is only forwarded.
 */
public void gradeQuestions(ArrObject[] arrItems, int iItemCount, boolean bAllPages)
{
    int i, j, iNumOptions;
    String strValue;

    // Reset first so answers from an earlier call do not remain on nodes that have no response
    // this time.
    strOurAnswer = null;
    iOurScore = 0;
    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
            arrChildren[i].gradeQuestions(arrItems, iItemCount, bAllPages);
    }
    else if (iQuestType != UNKNOWN)
    {
        // search for the given name in the responses and process it if we find it
        for (i=0; i<iItemCount; i++)
        {
            // The break after either assignment keeps the first matching entry if a name appears
            // more than once.
            if (arrItems[i].strName.equalsIgnoreCase(strVarName))
            {
    			try
    			{
					strOurAnswer = URLDecoder.unescape(arrItems[i].strValue);
                	break;
    			}
				catch (Exception e)
				{
					// If unescaping throws, the raw value is kept so the response is still graded.
					strOurAnswer = arrItems[i].strValue;
					break;
				}
            }
        }

		// Survey answers are stored for the reports but never scored.
		if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
		{
	        if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
	        {
		        if ((iQuestType == MULTCHOICE) || (iQuestType == HOTSPOT))
		        {
			        // loop on the number of choice items for this question
			        iNumOptions = arrChoices.length;
			        for (j=0; j<iNumOptions; j++)
				        iOurScore += isCorrect(j, strOurAnswer);
		        }
		        else {
                    // Get the number of pairs in the correct answer
			        iNumOptions = 1;
                	// Pairs are counted from the correct answer, so a pair the student left out is
                	// still tested and scores 0.
                	int k = strCorrectAnswer.indexOf(',');
                	while (k != -1)
                	{
                    	iNumOptions++;
                    	k = strCorrectAnswer.indexOf(',', k+1);
                	}
                    for (j=0; j<iNumOptions; j++)
                    {
                        // Pulls out the student's pair with the same number, whatever its position
                        // in the answer; "2-1,1-3" gives "1-3" for j = 0.
                        strValue = GetMatchingPairString(j, strOurAnswer);
                        iOurScore += isCorrect(j, strValue);
                    }
				}
	        }
	        else
	        {
	            // just test the one answer text
		        iOurScore = isCorrect();
	        }
	        // Weight is applied once to the summed sub-item points: 2 of 3 correct with weight 5
	        // gives 10.
	        iOurScore *= iQuestWeight;
	    }
    }
}

/**
 * Appends a plain-text report of every known-type leaf to strText and returns the last question
 * number used. Labels come from titleMgrStrings by key. bIncludeKey adds correctness labels and
 * correct answers where the type supports them. Individually graded questions print one numbered
 * entry per sub-item, each repeating the question text, so one leaf can use several numbers.
 */
public int createTextResults(int iQuestNum, boolean bIncludeKey, StringBuffer strText, TitleMgrStrings titleMgrStrings,
	                          boolean bIsUnicode)
{
    int i, j;
    String str1;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iQuestNum = arrChildren[i].createTextResults(iQuestNum, bIncludeKey, strText, titleMgrStrings, bIsUnicode);
        }
    }
    else if (iQuestType != UNKNOWN)
    {
        // Pre-increment: the first entry gets iQuestNum + 1, and the returned value is the last
        // number printed.
        str1 = titleMgrStrings.getString("Q") + ++iQuestNum + "\r\n";
        WebTest.appendString(strText, str1, bIsUnicode);
        str1 = strQuestionText + "\r\n";
        WebTest.appendString(strText, str1, bIsUnicode);
        switch (iQuestType)
        {
            case TRUEFALSE:
            case MULTCHOICE:
            case HOTSPOT:
                // Survey questions are shown without a key even when bIncludeKey is set.
                if (bIncludeKey && ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0))
                {
            	    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
			            // One entry per choice: three choices starting from number 4 print Q5, Q6
			            // and Q7 and return 7.
			            int iCount = arrChoices.length;
                        for (i=0; i<iCount; i++)
                        {
							// b1 is whether the choice is in the key and b2 whether the student
							// picked it; the four combinations select four different label keys.
							boolean b1 = IsChoiceStrPartOf(arrChoices[i], strCorrectAnswer);
							boolean b2 = IsChoiceStrPartOf(arrChoices[i], strOurAnswer);
                            if (b1)
                            {
								if (b2)
                                    str1 = titleMgrStrings.getString("YACS") + arrChoices[i] + "\r\n";
                                else
                                    str1 = titleMgrStrings.getString("YAINS") + arrChoices[i] + "\r\n";
                            }
                            else
                            {
								if (b2)
                                    str1 = titleMgrStrings.getString("YAIS") + arrChoices[i] + "\r\n";
                                else
                                    str1 = titleMgrStrings.getString("YACNS") + arrChoices[i] + "\r\n";
                            }
                            WebTest.appendString(strText, str1, bIsUnicode);
				            // The separator and next header are skipped after the last choice, so
				            // the blank line at the end of the method closes it.
				            if (i < (iCount -1))
                            {
                                WebTest.appendString(strText, "\r\n", bIsUnicode);
                                str1 = titleMgrStrings.getString("Q") + ++iQuestNum + "\r\n";
                                WebTest.appendString(strText, str1, bIsUnicode);
                                str1 = strQuestionText + "\r\n";
                                WebTest.appendString(strText, str1, bIsUnicode);
                            }
                        }
                    } else {
                        // Whole-answer grading; on a wrong answer both the student's answer (or
                        // the NA label) and the full correct answer are printed.
                        if (isCorrect() > 0)	// test based on type
                        {
                            str1 = titleMgrStrings.getString("YAC") + strOurAnswer + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                        }
                        else
                        {
                            WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                            if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                                WebTest.appendString(strText, strOurAnswer, bIsUnicode);
                            else
                                WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                            str1 = "\r\n" + titleMgrStrings.getString("CA") + strCorrectAnswer + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                        }
            	    }
                }
                else if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                {
		            // Without the key, each choice shows only whether it was picked: its text
		            // alone, or the NA label followed by the text.
		            int iCount = arrChoices.length;
                    for (i=0; i<iCount; i++)
                    {
						boolean b1 = IsChoiceStrPartOf(arrChoices[i], strOurAnswer);
                        if (b1)
							str1 = arrChoices[i] + "\r\n";
						else
                            str1 = titleMgrStrings.getString("NA") + ", " + arrChoices[i] + "\r\n";
                        WebTest.appendString(strText, str1, bIsUnicode);
				        if (i < iCount -1)
                        {
                            WebTest.appendString(strText, "\r\n", bIsUnicode);
                            str1 = titleMgrStrings.getString("Q") + ++iQuestNum + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                            str1 = strQuestionText + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                        }
                    }
        	    }
                else    // Just print the answer(s)
                {
                    WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                        WebTest.appendString(strText, strOurAnswer, bIsUnicode);
                    else
                        WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                    str1 = "\r\n";
                    WebTest.appendString(strText, str1, bIsUnicode);
                }
                break;

            // Types without automatic grading print only the answer, with the NA label for a
            // missing, empty or "~~~null~~~" answer.
            case SHORTANSWER:
            case ESSAY:
            case LIKERT:
            case ORDINAL:
                WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                    !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                    WebTest.appendString(strText, strOurAnswer, bIsUnicode);
                else
                    WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                str1 = "\r\n";
                WebTest.appendString(strText, str1, bIsUnicode);
                break;

            // Fill in the blank shows a key only for non-survey questions when bIncludeKey is set.
            case FILLBLANK:
                if (bIncludeKey && ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0))
                {
                    if (isCorrect() > 0)	// test based on type, including fill in blank
                    {
                        str1 = titleMgrStrings.getString("YAC") + strOurAnswer + "\r\n";
                        WebTest.appendString(strText, str1, bIsUnicode);
                    }
                    else
                    {
                        // Only the first '|'-separated alternative is shown as the correct answer:
                        // "cat|kitten" shows "cat".
                        i = strCorrectAnswer.indexOf('|');
                        if (i >= 0)
                            str1 = strCorrectAnswer.substring(0, i);
                        else
                            str1 = strCorrectAnswer;
                        WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                        if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                            !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                            WebTest.appendString(strText, strOurAnswer, bIsUnicode);
                        else
                            WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                        str1 = "\r\n" + titleMgrStrings.getString("CA") + str1 + "\r\n";
                        WebTest.appendString(strText, str1, bIsUnicode);
                    }
        	    }
                else    // Just print the answer(s)
                {
                    WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                        !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                        WebTest.appendString(strText, strOurAnswer, bIsUnicode);
                    else
                        WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                    str1 = "\r\n";
                    WebTest.appendString(strText, str1, bIsUnicode);
                }
                break;

            case MATCHING:
            case DRAGDROP:
                if (bIncludeKey)
                {
		            // The pair count comes from the correct answer and is shared by every branch
		            // below.
		            int iNumOptions = 1;
                	j = strCorrectAnswer.indexOf(',');
                	while (j != -1)
                	{
                    	iNumOptions++;
                    	j = strCorrectAnswer.indexOf(',', j+1);
                	}
            	    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
                        for (i=0; i<iNumOptions; i++)
                        {
                        	// Student pairs are found by number, so a pair the student left out
                        	// shows as the NA label rather than moving the later pairs up.
                        	str1 = GetMatchingPairString(i, strOurAnswer);
                        	if (isCorrect(i, str1) > 0)
			                {
                                WebTest.appendString(strText, titleMgrStrings.getString("YAC") + str1 + "\r\n", bIsUnicode);
			                }
			                else // Wrong
                        	{
                                WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                                if ((str1 != null) && (str1.length() != 0))
                                    WebTest.appendString(strText, str1, bIsUnicode);
                                else
	                                WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                                // On a wrong pair the key's pair with the same number is shown as
                                // the correct answer.
                                str1 = GetMatchingPairString(i, strCorrectAnswer);
                                WebTest.appendString(strText, "\r\n" + titleMgrStrings.getString("CA") + str1 + "\r\n", bIsUnicode);
                            }
				            if (i < (iNumOptions -1))
                            {
                                WebTest.appendString(strText, "\r\n", bIsUnicode);
                                str1 = titleMgrStrings.getString("Q") + ++iQuestNum + "\r\n";
                                WebTest.appendString(strText, str1, bIsUnicode);
                                str1 = strQuestionText + "\r\n";
                                WebTest.appendString(strText, str1, bIsUnicode);
                            }
                        }
                    } else {
                        if (isCorrect() > 0)	// test based on type
                        {
                            str1 = titleMgrStrings.getString("YAC") + strOurAnswer + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                        }
                        else
                        {
                            WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                            if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                            {
                            	// The student's pairs are reprinted in number order joined by ',';
                            	// answer "2-1,1-3" prints "1-3,2-1", and a missing number prints
                            	// the NA label in its place.
                            	for (i=0; i<iNumOptions; i++)
                            	{
                            		str1 = GetMatchingPairString(i, strOurAnswer);
                            		if ((str1 != null) && (str1.length() != 0))
                        			WebTest.appendString(strText, str1, bIsUnicode);
	                            	else
                            		    WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
		                            if (i < (iNumOptions -1))
				                		WebTest.appendString(strText, ",", bIsUnicode);
                            	}
                            }
	                        else
                                WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                            str1 = "\r\n" + titleMgrStrings.getString("CA") + strCorrectAnswer + "\r\n";
                            WebTest.appendString(strText, str1, bIsUnicode);
                        }
            	    }
                }
                else	// Just print the answer(s)
                {
		            // Without bIncludeKey the correct answer is still printed in the
		            // non-individual branch below; only the individually graded branch leaves it
		            // out.
		            int iNumOptions = 1;
                	int k = strCorrectAnswer.indexOf(',');
                	while (k != -1)
                	{
                    	iNumOptions++;
                    	k = strCorrectAnswer.indexOf(',', k+1);
                	}
                    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
			        {
                        for (i=0; i<iNumOptions; i++)
                        {
                            str1 = GetMatchingPairString(i, strOurAnswer);
                            WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                            if ((str1 != null) && (str1.length() != 0))
                                WebTest.appendString(strText, str1, bIsUnicode);
	                        else
                                WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                            WebTest.appendString(strText, "\r\n", bIsUnicode);
			                if (i < (iNumOptions -1))
                            {
                            	WebTest.appendString(strText, "\r\n", bIsUnicode);
				                str1 = titleMgrStrings.getString("Q") + ++iQuestNum + "\r\n";
			                	WebTest.appendString(strText, str1, bIsUnicode);
					            str1 = strQuestionText + "\r\n";
				                WebTest.appendString(strText, str1, bIsUnicode);
			                }
                        }
                    } else {
                        WebTest.appendString(strText, titleMgrStrings.getString("YA"), bIsUnicode);
                        if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                        {
                            for (i=0; i<iNumOptions; i++)
                            {
                                str1 = GetMatchingPairString(i, strOurAnswer);
                                if ((str1 != null) && (str1.length() != 0))
                                    WebTest.appendString(strText, str1, bIsUnicode);
                                else
                                    WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                                if (i < (iNumOptions -1))
	                        		WebTest.appendString(strText, ",", bIsUnicode);
                            }
                        }
                        else
                            WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                        str1 = "\r\n" + titleMgrStrings.getString("CA") + strCorrectAnswer + "\r\n";
                        WebTest.appendString(strText, str1, bIsUnicode);
                    }
                }
                break;

        }
        // Blank line between questions, also after the last sub-item of a split question.
        WebTest.appendString(strText, "\r\n", bIsUnicode);
    }
	// Containers return the number left by their last child, so numbering runs on across the whole
	// tree.
	return iQuestNum;
}



/**
 * Appends an XML question element for every known-type leaf and returns the last question number
 * used. Individually graded multiple choice, hotspot, matching and drag-drop questions close and
 * reopen the element per sub-item, giving each its own number, id and section reference. Text
 * values go through WebTest.formatXMLString, while the NA label is written as it is.
 */
public int createXMLResults(int iQuestNum, boolean bIncludeKey, StringBuffer strText, TitleMgrStrings titleMgrStrings,
                            boolean bIsUnicode)
{
    int i, j;
    String str1, str2;

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iQuestNum = arrChildren[i].createXMLResults(iQuestNum, bIncludeKey, strText, titleMgrStrings, bIsUnicode);
        }
    }
    else if (iQuestType != UNKNOWN)
    {
        // Numbers start at iQuestNum + 1, as in createTextResults, so both reports number the same
        // tree the same way.
        iQuestNum++;
        WebTest.appendString(strText, "\t<question>\r\n", bIsUnicode);
        WebTest.appendString(strText, "\t\t<questionnumber>" + iQuestNum + "</questionnumber>\r\n", bIsUnicode);
        // str1 must keep this formatted question text through the split loops below, which reuse
        // it for each repeated questiontext element.
        str1 = WebTest.formatXMLString(strQuestionText);
        WebTest.appendString(strText, "\t\t<questiontext>" + str1 + "</questiontext>\r\n", bIsUnicode);
        WebTest.appendString(strText, "\t\t<id>" + iQuestId + "</id>\r\n", bIsUnicode);
        // Zero means the question sits under no section, so the element is left out.
        if (iSectionId > 0)
        {
            WebTest.appendString(strText, "\t\t<sectionref>" + iSectionId + "</sectionref>\r\n", bIsUnicode);
        }
        if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
        {
            // For this leaf getMaxScore is the weight times the sub-item count, so a split
            // question reports its whole weight once, in the first element only.
            int iQuestionWeight = getMaxScore();
            WebTest.appendString(strText, "\t\t<questionweight>" + iQuestionWeight + "</questionweight>\r\n", bIsUnicode);
        }
        switch (iQuestType)
        {
            case TRUEFALSE:
            case MULTCHOICE:
            case HOTSPOT:
        	    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                {
		            // One element per choice; each repeats the whole correct answer when
		            // bIncludeKey is set.
		            int iCount = arrChoices.length;
                    for (i=0; i<iCount; i++)
                    {
                        if (iQuestType == MULTCHOICE)
                        {
                            WebTest.appendString(strText, "\t\t<questiontype>MULTIPLECHOICE</questiontype>\r\n", bIsUnicode);
                        }
                        else
                        {
                            WebTest.appendString(strText, "\t\t<questiontype>HOTSPOT</questiontype>\r\n", bIsUnicode);
                        }
                        if (bIncludeKey)
                        {
				                WebTest.appendString(strText, "\t\t<correctanswer>" + WebTest.formatXMLString(strCorrectAnswer) +
                                "</correctanswer>\r\n", bIsUnicode);
                        }
                        WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
						// Picked choices show the label and the choice; unpicked ones add the NA
						// label before it.
						if (IsChoiceStrPartOf(arrChoices[i], strOurAnswer))
                        {
                            str2 = titleMgrStrings.getString("YA") + WebTest.formatXMLString(arrChoices[i]) + "\r\n";
						    WebTest.appendString(strText, str2, bIsUnicode);
                        }
                        else
                        {
                            str2 = titleMgrStrings.getString("YA") +
                                   titleMgrStrings.getString("NA") + ", " + WebTest.formatXMLString(arrChoices[i]) + "\r\n";
						    WebTest.appendString(strText, str2, bIsUnicode);
                        }
                        WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
				        // Closes the current element and opens the next one for the following
				        // choice; the final close comes after the switch.
				        if (i < (iCount -1))
                        {
                            WebTest.appendString(strText, "\t</question>\r\n", bIsUnicode);
                            WebTest.appendString(strText, "\t<question>\r\n", bIsUnicode);
                            WebTest.appendString(strText, "\t\t<questionnumber>" + ++iQuestNum +
                                                 "</questionnumber>\r\n", bIsUnicode);
                            WebTest.appendString(strText, "\t\t<questiontext>" + str1 + "</questiontext>\r\n", bIsUnicode);
                            WebTest.appendString(strText, "\t\t<id>" + iQuestId + "</id>\r\n", bIsUnicode);
                            if (iSectionId > 0)
                            {
                                WebTest.appendString(strText, "\t\t<sectionref>" + iSectionId + "</sectionref>\r\n", bIsUnicode);
                            }
                        }
                    }
                } else {
                    if (iQuestType == TRUEFALSE)
                    {
                        WebTest.appendString(strText, "\t\t<questiontype>TRUEFALSE</questiontype>\r\n", bIsUnicode);
                    }
                    else if (iQuestType == MULTCHOICE)
                    {
                        WebTest.appendString(strText, "\t\t<questiontype>MULTIPLECHOICE</questiontype>\r\n", bIsUnicode);
                    }
                    else
                    {
                        WebTest.appendString(strText, "\t\t<questiontype>HOTSPOT</questiontype>\r\n", bIsUnicode);
                    }
                    // Survey questions leave out the correct answer in this branch, unlike the
                    // split branch above.
                    if (bIncludeKey && ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0))
                    {
                        str1 = WebTest.formatXMLString(strCorrectAnswer);
                        WebTest.appendString(strText, "\t\t<correctanswer>" + str1 + "</correctanswer>\r\n", bIsUnicode);
                    }
                    {
                        WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
                        if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                            str2 = WebTest.formatXMLString(strOurAnswer);
                        else
                            str2 = titleMgrStrings.getString("NA");
                        WebTest.appendString(strText, str2, bIsUnicode);
                        WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
                    }
                }
                break;
            case SHORTANSWER:
            case ESSAY:
            case LIKERT:
            case ORDINAL:
                // These types have no key; only the answer is written, with the NA label for a
                // missing, empty or "~~~null~~~" answer.
                if (iQuestType == SHORTANSWER)
                {
                    WebTest.appendString(strText, "\t\t<questiontype>SHORTANSWER</questiontype>\r\n", bIsUnicode);
                }
                else if (iQuestType == ESSAY)
                {
                    WebTest.appendString(strText, "\t\t<questiontype>ESSAY</questiontype>\r\n", bIsUnicode);
                }
                else if (iQuestType == LIKERT)
                {
                    WebTest.appendString(strText, "\t\t<questiontype>LIKERT</questiontype>\r\n", bIsUnicode);
                }
                else
                {
                    WebTest.appendString(strText, "\t\t<questiontype>ORDINAL</questiontype>\r\n", bIsUnicode);
                }

                {
                    WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                        !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                        str2 = WebTest.formatXMLString(strOurAnswer);
                    else
                        str2 = titleMgrStrings.getString("NA");
                    WebTest.appendString(strText, str2, bIsUnicode);
                    WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
                }
                break;

            case FILLBLANK:
                WebTest.appendString(strText, "\t\t<questiontype>FILLBLANK</questiontype>\r\n", bIsUnicode);
                if (bIncludeKey && ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0))
                        {
                    // Only the first '|' alternative is written as the correct answer.
                    i = strCorrectAnswer.indexOf('|');
                    if (i >= 0)
                        str1 = strCorrectAnswer.substring(0, i);
                    else
                        str1 = strCorrectAnswer;
                    WebTest.appendString(strText, "\t\t<correctanswer>", bIsUnicode);
                    str1 = WebTest.formatXMLString(str1);
                    WebTest.appendString(strText, str1, bIsUnicode);
                    WebTest.appendString(strText, "</correctanswer>\r\n", bIsUnicode);
                }
                {
                    WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                        !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                        str2 = WebTest.formatXMLString(strOurAnswer);
                    else
                        str2 = titleMgrStrings.getString("NA");
                    WebTest.appendString(strText, str2, bIsUnicode);
                    WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
                }
                break;

            case MATCHING:
            case DRAGDROP:
		        {
		            // Pair count from the correct answer, used for both the split and the joined
		            // output.
		            int iNumOptions = 1;
                	j = strCorrectAnswer.indexOf(',');
                	while (j != -1)
                	{
                    	iNumOptions++;
                    	j = strCorrectAnswer.indexOf(',', j+1);
                	}
	            // Each pair becomes its own element with the key's pair and the student's pair
	            // that carry the same number.
	            if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
                    for (i=0; i<iNumOptions; i++)
                    {
                            if (iQuestType == MATCHING)
                            {
                                WebTest.appendString(strText, "\t\t<questiontype>MATCHING</questiontype>\r\n", bIsUnicode);
                            }
                            else
                            {
                                WebTest.appendString(strText, "\t\t<questiontype>DRAGDROP</questiontype>\r\n", bIsUnicode);
                            }
                            if (bIncludeKey)
                            {
                                    str2 = GetMatchingPairString(i, strCorrectAnswer);
                                    WebTest.appendString(strText, "\t\t<correctanswer>" + WebTest.formatXMLString(str2) +
                                    "</correctanswer>\r\n", bIsUnicode);
                            }
                            WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
                            str2 = GetMatchingPairString(i, strOurAnswer);
                            if ((str2 != null) && (str2.length() != 0))
                                WebTest.appendString(strText, WebTest.formatXMLString(str2), bIsUnicode);
                            else
                                WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                            WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
                            if (i < (iNumOptions -1))
                            {
                                WebTest.appendString(strText, "\t</question>\r\n", bIsUnicode);
                                WebTest.appendString(strText, "\t<question>\r\n", bIsUnicode);
                                WebTest.appendString(strText, "\t\t<questionnumber>" + ++iQuestNum +
                                                     "</questionnumber>\r\n", bIsUnicode);
                                // str1 still holds the formatted question text from the top of the
                                // method, since this branch assigns only str2.
                                WebTest.appendString(strText, "\t\t<questiontext>" + str1 +
                                                     "</questiontext>\r\n", bIsUnicode);
                                WebTest.appendString(strText, "\t\t<id>" + iQuestId + "</id>\r\n", bIsUnicode);
                                if (iSectionId > 0)
                                {
                                    WebTest.appendString(strText, "\t\t<sectionref>" + iSectionId + "</sectionref>\r\n", bIsUnicode);
                                }
                            }
                        }
                    }
                    else
                    {
                        if (iQuestType == MATCHING)
                        {
                            WebTest.appendString(strText, "\t\t<questiontype>MATCHING</questiontype>\r\n", bIsUnicode);
                        }
                        else
                        {
                            WebTest.appendString(strText, "\t\t<questiontype>DRAGDROP</questiontype>\r\n", bIsUnicode);
                        }
                        // Survey status is not checked here, so bIncludeKey alone decides whether
                        // the key is written.
                        if (bIncludeKey)
                        {
                            str1 = WebTest.formatXMLString(strCorrectAnswer);
                            WebTest.appendString(strText, "\t\t<correctanswer>" + str1 + "</correctanswer>\r\n", bIsUnicode);
                        }

                        {
                            WebTest.appendString(strText, "\t\t<answer>", bIsUnicode);
                            // The student's pairs are rebuilt in number order and joined by ','; a
                            // missing pair is written as the NA label.
                            for (i=0; i<iNumOptions; i++)
                            {
                                str1 = GetMatchingPairString(i, strOurAnswer);
                                if ((str1 != null) && (str1.length() != 0))
                                    WebTest.appendString(strText, WebTest.formatXMLString(str1), bIsUnicode);
                                else
                                    WebTest.appendString(strText, titleMgrStrings.getString("NA"), bIsUnicode);
                                if (i < (iNumOptions -1))
                                    WebTest.appendString(strText, ",", bIsUnicode);
                            }
                            WebTest.appendString(strText, "</answer>\r\n", bIsUnicode);
                        }
                    }
                }
                break;
        }
        // Closes the last open question element, including the last sub-item of a split question.
        WebTest.appendString(strText, "\t</question>\r\n", bIsUnicode);
        WebTest.appendString(strText, "\r\n", bIsUnicode);
    }
	return iQuestNum;
}


/**
 * Writes each known-type leaf into props under keys suffixed with its question number: Question,
 * QuestionType (the numeric code), QuestionID, Section when nonzero, Answer and usually
 * CorrectAnswer; for example the third question uses "Answer3". Split questions use one number per
 * sub-item, as the other reports do. Returns the last number used.
 */
public int createCGIResults(int iQuestNum, Properties props, TitleMgrStrings titleMgrStrings,
                            boolean bIsUnicode)
{
    int i, j;
    // These variables are reused for both key names and values; str2 first holds the QuestionID
    // key and is overwritten with the answer text later.
    String str1 = "", str2 = "", str3 = "", str4 = "", str5 = "", str6 = "";

    if (iNumChildren > 0)
    {
        for (i=0; i<iNumChildren; i++)
        {
            iQuestNum = arrChildren[i].createCGIResults(iQuestNum, props, titleMgrStrings, bIsUnicode);
        }
    }
    else if (iQuestType != UNKNOWN)
    {
		iQuestNum++;
        // Pre-increment matches the numbering of the text and XML reports.
        str1 = String.valueOf(iQuestNum);
		str6 = "Question" + str1;
		str3 = "Answer" + str1;
		str4 = "CorrectAnswer" + str1;
        str5 = "QuestionType" + str1;
		str2 = "QuestionID" + str1;

        props.put(str6, strQuestionText);
        props.put(str5, String.valueOf(iQuestType));
        props.put(str2, String.valueOf(iQuestId));
        // Section key only for questions inside a section.
        if (iSectionId > 0)
        {
            str6 = "Section" + str1;
            props.put(str6, String.valueOf(iSectionId));
        }

        switch (iQuestType)
        {
            case TRUEFALSE:
            case MULTCHOICE:
            case HOTSPOT:
        	    if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                {
		            int iCount = arrChoices.length;
                    for (i=0; i<iCount; i++)
                    {
							// Each choice's Answer value is the choice text if picked, otherwise
							// the NA label, a comma and the text.
							if (IsChoiceStrPartOf(arrChoices[i], strOurAnswer))
								str6 = arrChoices[i];
							else
								str6 = titleMgrStrings.getString("NA") + ", " + arrChoices[i];
                            props.put(str3, str6);
				            // Every sub-item gets the whole correct answer string.
				            props.put(str4, strCorrectAnswer);

							// Builds key names for the next number and writes the shared question
							// fields before the loop fills its Answer and CorrectAnswer.
							if (i < (iCount -1))
                            {
                            	iQuestNum++;
                            	str1 = String.valueOf(iQuestNum);
								str6 = "Question" + str1;
								str3 = "Answer" + str1;
								str4 = "CorrectAnswer" + str1;
		        				str5 = "QuestionType" + str1;
								str2 = "QuestionID" + str1;

						        props.put(str6, strQuestionText);
								props.put(str5, String.valueOf(iQuestType));
								props.put(str2, String.valueOf(iQuestId));
				                if (iSectionId > 0)
				                {
				                    str6 = "Section" + str1;
				                    props.put(str6, String.valueOf(iSectionId));
				                }
                            }
                    }
                } else {
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                        str2 = strOurAnswer;
                    else
                        str2 = titleMgrStrings.getString("NA");
                    props.put(str3, str2);

                    // Survey questions get no CorrectAnswer key in this branch.
                    if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
                        props.put(str4, strCorrectAnswer);
                }
                break;
            case SHORTANSWER:
            case ESSAY:
            case LIKERT:
            case ORDINAL:
                    // No CorrectAnswer key is written for these ungraded types.
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                        !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                        str2 = strOurAnswer;
                    else
                        str2 = titleMgrStrings.getString("NA");

					props.put(str3, str2);
                break;
            case FILLBLANK:
                    if ((strOurAnswer != null) && (strOurAnswer.length() != 0) &&
                        !strOurAnswer.equalsIgnoreCase("~~~null~~~"))	// "~~~null~~~" marks an empty answer
                        str2 = strOurAnswer;
                    else
                        str2 = titleMgrStrings.getString("NA");
					props.put(str3, str2);

                if ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0)
				{
                    // Only the first '|' alternative is stored as the correct answer.
                    i = strCorrectAnswer.indexOf('|');
                    if (i >= 0)
                        str2 = strCorrectAnswer.substring(0, i);
                    else
                        str2 = strCorrectAnswer;
					props.put(str4, str2);
				}

                break;
            case MATCHING:
            case DRAGDROP:
		        {
		            // Pair count from the correct answer; each pair gets its own number when
		            // graded individually.
		            int iNumOptions = 1;
                	j = strCorrectAnswer.indexOf(',');
                	while (j != -1)
                	{
                    	iNumOptions++;
                    	j = strCorrectAnswer.indexOf(',', j+1);
                	}
	            if ((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0)
                    {
                    for (i=0; i<iNumOptions; i++)
                    {
                            // A missing student pair is stored as the NA label; the CorrectAnswer
                            // is the key's pair with the same number.
                            str2 = GetMatchingPairString(i, strOurAnswer);
                            if ((str2 == null) || (str2.length() == 0))
                                str2 = titleMgrStrings.getString("NA");
							props.put(str3, str2);
                            str2 = GetMatchingPairString(i, strCorrectAnswer);
							props.put(str4, str2);
                            if (i < (iNumOptions -1))
                            {
                            	iQuestNum++;
                            	str1 = String.valueOf(iQuestNum);
								str6 = "Question" + str1;
								str3 = "Answer" + str1;
								str4 = "CorrectAnswer" + str1;
		        				str5 = "QuestionType" + str1;
								str2 = "QuestionID" + str1;

						        props.put(str6, strQuestionText);
								props.put(str5, String.valueOf(iQuestType));
								props.put(str2, String.valueOf(iQuestId));
				                if (iSectionId > 0)
				                {
				                    str6 = "Section" + str1;
				                    props.put(str6, String.valueOf(iSectionId));
				                }
                            }
                        }
                    }
                    else
                    {
                        // The answer is rebuilt from the student's pairs in number order, joined
                        // by ','; for example "2-1,1-3" becomes "1-3,2-1".
                        if ((strOurAnswer != null) && (strOurAnswer.length() != 0))
                        {
                            str2 = "";
                            for (i=0; i<iNumOptions; i++)
                            {
                                str6 = GetMatchingPairString(i, strOurAnswer);
                                if ((str6 != null) && (str6.length() != 0))
                                    str2 += str6;
                                else
                                    str2 += titleMgrStrings.getString("NA");
                                if (i < (iNumOptions -1))
                                    str2 += ',';
                            }
                        }
                        else
                            str2 = titleMgrStrings.getString("NA");
							props.put(str3, str2);
                        props.put(str4, strCorrectAnswer);
                        }
                }
                break;
        }
    }
    return iQuestNum;
}


/**
 * Starts timing only on a node whose single child is a question, meaning a page that wraps one
 * question. It records the current time and returns true; otherwise it clears the start time and
 * returns false, which turns setInteraction off.
 */
public boolean startInteractions()
{
	if (iNumChildren == 1 && arrChildren[0].iPageType == QUESTION_TYPE)
	{
		// This is a question that we need to time
		lStartTime = (new java.util.Date()).getTime();
		return true;
	}
	lStartTime = 0;
		return false;
}

/**
 * Adds the time since the last mark to lElapsedTime when timing is active and the name matches the
 * wrapped question's variable, then moves the mark to now. Starting at 1000 ms, calls at 4000 and
 * 6000 give 3000 and then 5000.
 */
public void setInteraction(String strQuestVarName)
{
	if (lStartTime > 0 && iNumChildren == 1 && arrChildren[0].iPageType == QUESTION_TYPE &&
		arrChildren[0].strVarName.equalsIgnoreCase(strQuestVarName))
	{
		dateInteraction = new java.util.Date();
		long lTime2 = dateInteraction.getTime();
		lElapsedTime += (lTime2 - lStartTime);
		lStartTime = lTime2;
	}
}

/**
 * Appends interaction records for every known-type leaf to strBuff: a putSCORMInteractions
 * JavaScript call when iScormVersion > 0, or a CSV row when it is 0. Versions of 2004 and above
 * change the separators and the result words. Containers ignore lElapsedTime2 and dateInteraction2
 * and pass their own timing fields on instead, so the page that ran startInteractions supplies the
 * time for its question. Split questions produce one record per sub-item.
 */
public void handleInteractions(StringBuffer strBuff, String strCourseId, String strStudentId, String strLessonId,
						long lElapsedTime2, Date dateInteraction2, int iScormVersion, boolean bIncludeText,
						boolean bIsUnicode)
{
	// iPickStart is used only by the ordinal parsing inside the choice case.
	int i, j, iNumItems, iCorrect, iPickStart = 0;
	String str1 = null, str2 = null, strDate = null, strTime = null, strWeight = null, strType = null, strID = null,
		   strGood = null, strQuestionTextJS = null, strElapsedTime = null, strStudentResponse = null, strCorrect = null;
	// bStringResponse switches to false once a response is built from choice letters, which keeps
	// convJS from running on it.
	boolean bStringResponse = true, bSingleElementList = false, bStudentsChoice = false, bActualChoice = false, bGraded;
    Date dateNow = null;
    long lNow;

	if (iNumChildren > 0)
	{
		// loop over all our children and pass on the information.
		// Only the first child gets charged with the interaction time
		for (i=0; i<iNumChildren; i++)
		{
			// Passes this node's own fields, not the parameters, so the times recorded by
			// startInteractions and setInteraction reach the question below.
			arrChildren[i].handleInteractions(strBuff, strCourseId, strStudentId, strLessonId, lElapsedTime,
                                              dateInteraction, iScormVersion, bIncludeText, bIsUnicode);
			// Zeroing the field charges the time only to the first child, and a second call on the
			// same node passes 0.
			lElapsedTime = 0;
		}
	}
	else if (iQuestType != UNKNOWN)
	{
		// figure out how many questions we had and the total time spent on this page
		iNumItems = 1;
		// The raw weight is reported, not multiplied by the sub-item count.
		strWeight = String.valueOf(iQuestWeight);	// weight of the question
        dateNow = new Date();
        lNow = dateNow.getTime();

		// Split matching and drag-drop questions report one record per ','-separated pair in the
		// key.
		if ((iQuestType == MATCHING || iQuestType == DRAGDROP) &&
			((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0))
		{
			// Count the pairs in the ',' delimited string
			bSingleElementList = true;
			j = strCorrectAnswer.indexOf(',');
			while (j != -1)
			{
				iNumItems++;
				j = strCorrectAnswer.indexOf(',', j+1);
			}
			// Break the elapsed time into even intervals
			// to get an estimated time for each sub item
			lElapsedTime2 /= iNumItems;
		}
		else
		if ((iQuestType == MULTCHOICE || iQuestType == HOTSPOT) &&
			((iQuestFlags & QUESTION_GRADE_INDIVIDUALLY) != 0))
		{
			// Split choice questions report one record per choice, and the elapsed time is divided
			// evenly: 9000 ms over 3 choices gives 3000 each.
			bSingleElementList = true;
			iNumItems = arrChoices.length;
			// Break the elapsed time into even intervals
			// to get an estimated time for each sub item
			lElapsedTime2 /= iNumItems;
		}

		// Page name prefix for interaction ids, with spaces and quote characters replaced by '_'
		// and a trailing '_'.
		str1 = strPageName + '_';
		str1 = str1.replace(' ', '_');
		str1 = str1.replace('\'', '_');
		str1 = str1.replace('"', '_');

		// The current time in milliseconds ends every id made in this call, so page "Quiz 1",
		// question 12 and time 5000 give "Quiz_1_12_5000".
		str2 = new Long(lNow).toString();
		// strID is rebuilt from the prefix on each pass, so each sub-item gets its own id.
		for (i=0; i<iNumItems; i++)
		{
			strID = str1;
			// Reset on each pass because the essay and survey branches below clear it.
			bGraded = ((iQuestFlags & QUESTION_SURVEY_QUESTION) == 0);

			switch (iQuestType)
			{
				case TRUEFALSE:
					strType = "true-false";
					// SCORM 2004 and above get the key and the response lowercased.
					if (iScormVersion >= 2004)
					{
						strCorrect = strCorrectAnswer.toLowerCase();
						strStudentResponse = (strOurAnswer == null) ? null : strOurAnswer.toLowerCase();
					} else {
						strCorrect = strCorrectAnswer;
						strStudentResponse = strOurAnswer;
					}
					strID += new Integer(iQuestId).toString();
					break;

				case MULTCHOICE:
				case HOTSPOT:
				{
					strType = "choice";
					// In this case the letter sets are wrapped in braces only for version 0 with
					// multiple answers allowed; otherwise they start empty.
					if ((((iQuestFlags & QUESTION_ALLOW_MULTIPLE) == 0) && (iQuestType != ORDINAL)) || (iScormVersion != 0))
					{
						strCorrect = "";
						strStudentResponse = "";
					}
					else
					{
						strCorrect = "{";
						strStudentResponse = "{";
					}

					// Counts '|'-separated choices; choice number k is reported as the letter 'A'
					// + k.
					int iNumChoices = 1;
                	int k = strChoices.indexOf('|');
                    while (k != -1)
                    {
                        iNumChoices++;
                        k = strChoices.indexOf('|', k+1);
                    }
					// Wraps every ','-separated item in "|||" so searches match whole items only:
					// "Red,Blue" becomes "|||Red|||Blue|||", which does not contain "|||Re|||".
					String strPassedAnswer = AddDelimeter(strOurAnswer, "|||");
					String strCorrectDelimited = AddDelimeter(strCorrectAnswer, "|||");
					if (iQuestType == ORDINAL)
					{
						// Parse out the string for the order of the items
						for (int iPick = 0; iPick < iNumChoices; iPick++)
						{
							k = strPassedAnswer.indexOf(',', iPickStart + 1);
							String strPicked;
							if (k != -1)
								strPicked = strPassedAnswer.substring(iPickStart, k + 1);
							else
								strPicked = "";
							int iChoiceStart = 0;
							for (int iChoice = 0; iChoice < iNumChoices; iChoice++)
							{
								int iChoiceEnd = strChoices.indexOf('|', iChoiceStart);
								String strChoice;
								if (iChoiceEnd >= 0)
									strChoice = "|||" + strChoices.substring(iChoiceStart, iChoiceEnd) + "|||";
								else
									strChoice = "|||" + strChoices.substring(iChoiceStart) + "|||";
								iChoiceStart = iChoiceEnd + 1;
								// See if the choice string we are looking for is the chosen string
								if (strChoice.equalsIgnoreCase(strPicked))
								{
									if (strStudentResponse.length() > 0)
									{
										bStringResponse = false;    // numeric response
										if (iScormVersion >= 2004)     // SCORM 2004 uses [,] for multiple responses
											strStudentResponse += "[,]";
										else
											strStudentResponse += ',';
									}
									strStudentResponse += (char)('A' + iChoice);
								}
							}
                            iPickStart = k;
                        }
					}
					else if (bSingleElementList && (iQuestType == MULTCHOICE || iQuestType == HOTSPOT))
					{
						// Report whether this single choice was picked and whether it is correct
						bStudentsChoice = IsChoiceStrPartOf(arrChoices[i], strOurAnswer);
						// For a split question, sub-item i reports the letter 'A' + i as the
						// response if picked (otherwise "n/a") and as the key if correct; a key
						// left empty later becomes "n/a".
						bActualChoice = IsChoiceStrPartOf(arrChoices[i], strCorrectAnswer);
						if (bStudentsChoice)
							strStudentResponse += (char)('A' + i);
						else
							strStudentResponse += "n/a";
						if (bActualChoice)
							strCorrect += (char)('A' + i);
					}
					else
					{
						// Turn the chosen and correct choices into letters
						int iChoiceStart = 0;
						// Walks the choices in order and adds a letter for each choice found in
						// the key or the response: choices "Red|Green|Blue" with key "Red,Blue"
						// give "A,C".
						for (int iChoice = 0; iChoice < iNumChoices; iChoice++)
						{
							int iChoiceEnd = strChoices.indexOf('|', iChoiceStart);
							String strChoice;
							if (iChoiceEnd >= 0)
								strChoice = "|||" + strChoices.substring(iChoiceStart, iChoiceEnd) + "|||";
							else
								strChoice = "|||" + strChoices.substring(iChoiceStart) + "|||";
							if (strCorrectDelimited.indexOf(strChoice) >= 0)
							{
								// The key gets a separator only when multiple answers are allowed,
								// and "[,]" replaces ',' for SCORM 2004.
								if ((iQuestFlags & QUESTION_ALLOW_MULTIPLE) != 0 && strCorrect.length() > 0 && !strCorrect.equals("{"))
								{
									bStringResponse = false;
									if (iScormVersion >= 2004)	// SCORM 2004 uses [,] for multiple responses
										strCorrect += "[,]";
									else
										strCorrect += ',';
								}
								strCorrect += (char)('A' + iChoice);
							}
							if (strPassedAnswer.indexOf(strChoice) >= 0)
							{
								// The response always gets a separator between letters, but "[,]"
								// only for SCORM 2004 with multiple answers allowed.
								if (strStudentResponse.length() > 0 && !strStudentResponse.equals("{"))
								{
									bStringResponse = false;
									if ((iQuestFlags & QUESTION_ALLOW_MULTIPLE) != 0 && iScormVersion >= 2004)
										strStudentResponse += "[,]";
									else
										strStudentResponse += ',';
								}
								strStudentResponse += (char)('A' + iChoice);
							}
							// Moves past the '|' just found; after the last choice this value is
							// not used again.
							iChoiceStart = iChoiceEnd + 1;
						}
					}
					// Closes the braces opened above under the same condition.
					if ((((iQuestFlags & QUESTION_ALLOW_MULTIPLE) != 0) || (iQuestType == ORDINAL)) && (iScormVersion == 0))
					{
						strCorrect += "}";
						strStudentResponse += "}";
					}
					// Split choice ids end with "-n" counted from 1, matching the getQuestionList
					// entries.
					if (bSingleElementList && (iQuestType == MULTCHOICE || iQuestType == HOTSPOT))
						strID += new Integer(iQuestId).toString() + '-' + new Integer(i + 1).toString();
					else
						strID += new Integer(iQuestId).toString();
					break;
				}

				case SHORTANSWER:
				case ESSAY:
					strType = "fill-in";
					strCorrect = "n/a";
					strStudentResponse = strOurAnswer;
					strID += new Integer(iQuestId).toString();
					// Essay and short answer have no key, so they are always reported as neutral.
					bGraded = false;	// no right answer
					break;

				case FILLBLANK:
					strType = "fill-in";
					// Only the first '|' alternative is reported as the correct response.
					j = strCorrectAnswer.indexOf('|');
					if (j >= 0)
						strCorrect = strCorrectAnswer.substring(0, j);
					else
						strCorrect = strCorrectAnswer;
					strStudentResponse = strOurAnswer;
					strID += new Integer(iQuestId).toString();
					break;

				case MATCHING:
				case DRAGDROP:
				{
					strType = "matching";
					strStudentResponse = "";
					// The leading comma lets ",n-" searches match the first pair too.
					String strPairs = "," + strOurAnswer;
					if (bSingleElementList)
					{
						// Split matching: the key for pair i is its number and the letter 'A' + i,
						// such as "1.A" or "1[.]A" for SCORM 2004; the letters do not come from
						// strCorrectAnswer.
						char cSrc = (char)('A' + i);
						strCorrect = Integer.toString(i + 1);
						if (iScormVersion >= 2004)
							strCorrect += "[.]";
						else
							strCorrect += '.';
						strCorrect += cSrc;
						// Searching ",n-" keeps pair 1 from matching pair 10.
						String strSearch = "," + Integer.toString(i + 1) + "-";
						int k = strPairs.indexOf(strSearch);
						if (k >= 0)
						{
							String strTmp = strPairs.substring(k + strSearch.length());
							k = strTmp.indexOf(",");
							if (k >= 0)
								strTmp = strTmp.substring(0, k);
							// The target number is turned into a letter by adding it to '@', the
							// character just before 'A', so 1 becomes A and 3 becomes C; answer
							// "1-3" gives "1.C".
							cSrc = (char)('@' + new Integer(strTmp).intValue());
							strStudentResponse = String.valueOf(i + 1);
							if (iScormVersion >= 2004)
								strStudentResponse += "[.]";
							else
                 				strStudentResponse += '.';
							strStudentResponse += cSrc;
						}
						else if (iScormVersion >= 2004)
							strStudentResponse = "0[.]0";
						strID += new Integer(iQuestId).toString() + '-' + new Integer(i + 1).toString();
					}
					else
					{
						// Joined matching: braces only for version 0, with one pair per
						// '|'-separated choice.
						if (iScormVersion > 0)
							strCorrect = "";
						else
							strCorrect = "{";
						int iNumChoices = 1;
						int k = strChoices.indexOf('|');
						while (k != -1)
						{
							iNumChoices++;
							k = strChoices.indexOf('|', k+1);
						}
						int iNumPairs = 0;
						// With two choices, version 0 and answer "1-2,2-1", this yields the key
						// "{1.A,2.B}" and the response "{1.B,2.A}".
						for (int iPair = 0; iPair < iNumChoices; iPair++)
						{
							if (iPair > 0)
							{
								if (iScormVersion >= 2004)
									strCorrect += "[,]";
								else
									strCorrect += ',';
							}
							char cSrc = (char)('A' + iPair);
							// Put the correct letter on the pair
							String strPair = Integer.toString(iPair + 1);
							if (iScormVersion >= 2004)
								strPair += "[.]";
							else
								strPair += '.';
							strPair += cSrc;
							strCorrect += strPair;
							// Missing student pairs become "0[.]0" for SCORM 2004 and an empty
							// entry otherwise.
							String strSearch = "," + Integer.toString(iPair + 1) + "-";
							k = strPairs.indexOf(strSearch);
							String strTmp;
                        	if (k >= 0)
                        	{
                        		strTmp = strPairs.substring(k + strSearch.length());
                        		k = strTmp.indexOf(",");
                        		if (k >= 0)
                        			strTmp = strTmp.substring(0, k);
                        		cSrc = (char)('@' + new Integer(strTmp).intValue());
                        		// Put the letter the student chose in place
								strPair = String.valueOf(iPair + 1);
								if (iScormVersion >= 2004)
									strPair += "[.]";
								else
									strPair += '.';
                        		strTmp = strPair + cSrc;
	                        }
	                        else if (iScormVersion >= 2004)
        	                	strTmp = "0[.]0";
            	            else
                	        	strTmp = "";
                        	// The first pair opens the response (with a brace for version 0);
                        	// later pairs are preceded by a separator.
                        	if (iNumPairs == 0)
	                        {
	                        	if (iScormVersion == 0)
	                        		strStudentResponse = "{";
	                        	else
	                        		strStudentResponse = "";
	                        } else {
	                        	if (iScormVersion >= 2004)
	                        		strStudentResponse += "[,]";
	                        	else
	                        		strStudentResponse += ',';
	                        }
	                        strStudentResponse += strTmp;
	                        iNumPairs++;
						}

						if (iScormVersion == 0)
						{
	    					strCorrect += "}";
	    					if (iNumPairs > 0)
								strStudentResponse += "}";
						}
						strID += new Integer(iQuestId).toString();
					}
					break;
				}

				case LIKERT:
				case ORDINAL:
                    if (iQuestType == ORDINAL)
                    {
                        strType = "sequencing";
                    }
                    else
                    {
                        strType = "likert";
                    }
        			strCorrect = "n/a";
					strStudentResponse = strOurAnswer;
					strID += new Integer(iQuestId).toString();
					break;

				default:
					strType = "";
					strCorrect = "";
					strStudentResponse = "";
					break;
			}
			// Survey flags override any key and grading chosen above.
			if ((iQuestFlags & QUESTION_SURVEY_QUESTION) != 0)
			{
				strCorrect = "n/a";
				bGraded = false;
			}

			// Every id ends with '_' and the shared timestamp.
			strID += '_';
			strID += str2;
			if (bGraded)
			{
				if (bSingleElementList)
				{
					// Split matching grades the student's pair with the same number; split choice
					// grading reuses the picked and correct flags set in this pass, scoring 1 when
					// they agree.
					if (iQuestType != MULTCHOICE && iQuestType != HOTSPOT)
						iCorrect = isCorrect(i, GetMatchingPairString(i, strOurAnswer));
					else if ((bStudentsChoice && bActualChoice) || (!bStudentsChoice && !bActualChoice))
						iCorrect = 1;
					else
						iCorrect = 0;
				}
				else
					iCorrect = isCorrect();

				// SCORM 2004 and above use "incorrect" where earlier formats use "wrong".
				if (iCorrect != 0)
					strGood = "correct";
				else if (iScormVersion >= 2004)
					strGood = "incorrect";
				else
					strGood = "wrong";
			}
			else
			{
				strGood = "neutral";	// interactions that don't count
			}
            // The time stamp comes from the recorded interaction date when one is given, otherwise
            // from now; SCORM 2004 joins date and time with 'T'.
            if (dateInteraction2 != null)
            {
    			if (iScormVersion >= 2004)
	    		{
		    		strTime = date2004Formatter.format(dateInteraction2);
			    	strTime += 'T';
    				strTime += timeFormatter.format(dateInteraction2);
	    		}
		    	else
			    	strTime = timeFormatter.format(dateInteraction2);

    			strDate = dateFormatter.format(dateInteraction2);
            }
            else
            {
    			strDate = dateFormatter.format(dateNow);
    			if (iScormVersion >= 2004)
	    		{
		    		strTime = date2004Formatter.format(dateNow);
    				strTime += 'T';
	    			strTime += timeFormatter.format(dateNow);
                }
		    	else
    				strTime = timeFormatter.format(dateNow);
            }

            // Latency is reported only when an interaction date exists, formatted as HH:mm:ss from
            // the lZeroTime base.
            if (dateInteraction2 == null)
                strElapsedTime = "";
            else
            {
                Time tm = new Time(lZeroTime + lElapsedTime2);
                strElapsedTime = timeFormatter.format(tm);
            }
			// An empty key becomes "n/a", so split choices that are not in the key report "n/a".
			if (strCorrect == null || strCorrect.length() == 0)
			    strCorrect = "n/a";
            // convJS is skipped only for SCORM 2004 matching and drag-drop keys.
            if (iScormVersion < 2004 || (iQuestType != MATCHING && iQuestType != DRAGDROP))
                strCorrect = URLDecoder.convJS(strCorrect);
            // Keys are cut to at most 255 characters.
            if (strCorrect.length() > 255)
            {
                if (strCorrect.charAt(254) == '\\')
                    strCorrect = strCorrect.substring(0, 254);  // slash at end might break JS string
                else
                    strCorrect = strCorrect.substring(0, 255);
            }

            // A null or empty response is left as it is, and the SCORM output below writes null
            // for it.
            if (strStudentResponse != null && strStudentResponse.length() > 0)
            {
                if ((iScormVersion < 2004 || (iQuestType != MATCHING && iQuestType != DRAGDROP)) &&
                        bStringResponse)    // don't convert numerics
                    strStudentResponse = URLDecoder.convJS(strStudentResponse);

                // Responses longer than 255 characters are cut to 253, 254 or 255 characters,
                // depending on where a '%' sits near the cut.
                if (strStudentResponse.length() > 255)
                {
                    // Cut off a trailing % symbol too if it exists
                    if (strStudentResponse.charAt(253) == '%')
                        strStudentResponse = strStudentResponse.substring(0, 253); // do this check first
                    else if (strStudentResponse.charAt(254) == '%')
                        strStudentResponse = strStudentResponse.substring(0, 254);
                    else
                        strStudentResponse = strStudentResponse.substring(0, 255);
                }
            }
            // Escape the question text for output
            strQuestionTextJS = strQuestionText;
            // The question text is converted only when present; otherwise it is used as it is.
            if (strQuestionTextJS != null && strQuestionTextJS.length() > 0)
                 strQuestionTextJS = URLDecoder.convJS(strQuestionTextJS);

            // The JavaScript call passes, in order: id, null, time, type, key, weight, response or
            // null, result, latency or null, and text or null.
            if (iScormVersion > 0)
			{
                strBuff.append("putSCORMInteractions( ");
                strBuff.append('\"' + strID);
                strBuff.append("\",null");
                strBuff.append(",\"" + strTime);
                strBuff.append("\",\"" + strType);
                strBuff.append("\",\"" + strCorrect);
                strBuff.append("\",\"" + strWeight);
                if (strStudentResponse != null && strStudentResponse.length() > 0)
                {
                    strBuff.append("\",\"" + strStudentResponse);
                    strBuff.append('\"');
                }
                else
                    strBuff.append("\",null");
                strBuff.append(",\"" + strGood);
                if (strElapsedTime.length() > 0)
                {
                    strBuff.append("\",\"" + strElapsedTime);
                    strBuff.append('\"');
                }
                else
                {
                    strBuff.append("\",null");
                }
                if (bIncludeText)   // If the question text is skipped, then we use the "null" convention
                    strBuff.append(",\"" + strQuestionTextJS + "\"); ");
                else
                    strBuff.append(",null); ");
            }
			else
			{
			    // The CSV header is written only into an empty buffer, so every question must
			    // append to the same buffer to share one header.
			    if (strBuff.length() == 0)
                {
                    strBuff.append("\"course_id\",\"student_id\",\"lesson_id\",\"date\",\"time\",\"interaction_id\",\"objective_id\",\"type_interaction\",\"correct_response\",\"student_response\",\"result\",\"weighting\",\"latency\"");
                    if (bIncludeText)
                        strBuff.append(",\"text\"");
                    strBuff.append('\n');
                }
                strBuff.append('\"' + strCourseId);
                strBuff.append("\",\"" + strStudentId);
                strBuff.append("\",\"" + strLessonId);
                strBuff.append("\",\"" + strDate);
                strBuff.append("\",\"" + strTime);
                strBuff.append("\",\"" + strID);
                // The objective column is always empty.
                strBuff.append("\",\"\"");
                strBuff.append(",\"" + strType);
                strBuff.append("\",\"" + strCorrect);
                // A null response is concatenated as the text null in the CSV row.
                strBuff.append("\",\"" + strStudentResponse);
					strBuff.append("\",\"" + strGood);
                strBuff.append("\",\"" + strWeight);
                strBuff.append("\",\"" + strElapsedTime);
                strBuff.append('\"');
                if (bIncludeText)
                strBuff.append(",\"" + strQuestionTextJS + '\"');
                strBuff.append('\n');
            }
		}
	}
}
/**
 * Returns the "n-m" pair whose number is iSubItem + 1 from a ','-separated pair list, or "" if
 * there is none. Answers "1-2,2-3" with sub-item 1 search ",1-2,2-3," for ",2-" and return "2-3".
 */
protected String GetMatchingPairString(int iSubItem, String strAnswers)
{
	// Commas added at both ends give every pair a leading comma and a closing comma, so the end
	// search below always finds one.
	String strList = "," + strAnswers + ",";
	String strKey = "," + Integer.toString(iSubItem + 1);
	// The '-' after the number keeps a search for pair 1 from matching ",10-".
	int iStart = strList.indexOf(strKey + '-');
	int iEnd;
	String strPair = "";
	if (iStart >= 0)
	{
		// Searches from just past the leading comma so it finds the comma that ends this pair.
		iEnd = strList.indexOf(",", iStart + 1);
		strPair = strList.substring(iStart + 1, iEnd);
	}

	return strPair;
}

/**
 * Returns whether strChoice is one whole item of the ','-separated strResponse; choice "B" is not
 * found in "A,BC" because ",A,BC," does not contain ",B,".
 */
protected boolean IsChoiceStrPartOf(String strChoice, String strResponse)
{
	// Add a comma to each end of the string for parsing
	strResponse = "," + strResponse + ",";
	if (strResponse.indexOf("," + strChoice + ",") < 0)
		return false;

	return true;
}

/**
 * Splits strChoices on '|' into arrChoices, keeping empty items: "A||C" gives three entries with
 * an empty middle one, and "A|B|" ends with an empty entry. An empty strChoices returns early and
 * leaves arrChoices as it was.
 */
protected void populateChoicesArray()
{
    int iOffset = 0, iIndex = 0, iCount = 0;

    // Exit early if there is no text to parse
    if (strChoices.length() == 0)
    {
        return;
    }

    // First pass counts the items so the array is sized exactly: one more than the number of '|'.
    iCount = 1;
    int j = strChoices.indexOf('|');
    while (j != -1)
    {
        iCount++;
        j = strChoices.indexOf('|', j+1);
    }
    arrChoices = new String[iCount];
    // Second pass copies each item ending before a '|'.
    j = strChoices.indexOf('|');
    while (j != -1)
    {
        arrChoices[iIndex] = strChoices.substring(iOffset, j);
        iOffset = j + 1;
        iIndex++;
        j = strChoices.indexOf('|', iOffset);
    }
    // The text after the last '|' becomes the final item, or the whole string when there is no
    // '|'.
    arrChoices[iIndex] = strChoices.substring(iOffset);
}

/**
 * Turns a ','-separated list into the items wrapped and separated by strDelim: "Red,Blue" with
 * "|||" gives "|||Red|||Blue|||". A null or empty input returns "".
 */
String AddDelimeter(String strString, String strDelim)
{
	int iStart = 0, i;
	String strItem, strResult = "";
	if (strString == null || strString.length() <= 0)
		return strResult;

	// Starting with the delimiter puts one in front of the first item, so every item is enclosed
	// on both sides.
	strResult = strDelim;
	i = strString.indexOf(',');
    while (i != -1)
    {
		strItem = strString.substring(iStart, i);
		strResult += strItem + strDelim;
		iStart = i + 1;
        i = strString.indexOf(',', i+1);
    }

	// The text after the last comma, or the whole string when there is no comma, is added last.
	strItem = strString.substring(iStart, strString.length());
	strResult += strItem + strDelim;

    return strResult;
}

}
