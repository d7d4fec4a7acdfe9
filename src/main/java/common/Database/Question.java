/*
 * Models one math exercise: its type, expression, text, solution, difficulty, keyboard, context
 * and status, plus worksheet and ordering data. Instances come from the default constructor, a
 * field-by-field constructor, an Equation, a '#' separated line, or XML. toXML and fromXML write
 * and read the same tags in the same order, with status stored as its integer value. Helper
 * methods decide which screens a question type needs and encode the text for database storage.
 */
package common.Database;

import common.Engine.Equation;
import common.Engine.MathContext;
import common.Parser.NodeSerializer;
import common.Utilities.Utils;
import common.XML.MiniXmlParser;

public class Question{
    public String worksheetID = null;
    public String parentQID = null;
    public enumQuestionType questionType;
    public String questionID;
    public String mathField;
    public enumMathPackage mathPackage;
    public String questionTitle;
    public String questionText;
    public String questionExp;
    public float difficulty;
    public boolean freeQuestion;
    private enumQuestionStatus status;
    public String imageFileName;
    public enumKeyboardType keyboard;
    public int steps;
    public String questionSolution;
    public String language;
    public MathContext mathContext;

    /**
     * Position within its set; it starts at 0 in every constructor and parse, and it round-trips
     * through XML.
     */
    public int ord;

    public Question(){
        questionType = enumQuestionType.Numeric_Solve;
        // Default questions get a generated ID; parse and fromXML overwrite it with the stored
        // one.
        questionID = Utils.GetNextID();
        mathField = null;
        mathPackage = null;
        questionTitle = null;
        questionText = null;
        questionExp = null;
        difficulty = 0;
        freeQuestion = true;
        status = enumQuestionStatus.created;
        imageFileName = null;
        keyboard = enumKeyboardType.Basic_XYZT;
        steps = 1;
        questionSolution = null;
        language = null;
        mathContext = MathContext.general;
        ord = 0;
        worksheetID = null;
    }

    /**
     * steps, questionSolution and language are not assigned here, so steps stays 0 rather than the
     * 1 used by the other constructors.
     */
    public Question(enumQuestionType questionType
        , String questionID
        , String mathField
        , enumMathPackage mathPackage
        , String questionTitle
        , String questionText
        , String questionExp
        , float difficulty
        , boolean freeQuestion
        , MathContext mathContext
        , enumQuestionStatus status
        , String imageFileName
        , String keyboardName
        ){
        
        this.questionType = questionType;
        this.questionID = questionID;
        this.mathField = mathField;
        this.mathPackage = mathPackage;
        this.questionTitle = questionTitle;
        this.questionText = questionText;
        this.questionExp = questionExp;
        this.difficulty = difficulty;
        this.freeQuestion = freeQuestion;
        this.status = status;
        this.imageFileName = imageFileName;
        // A keyboard name that fails to parse, either by throwing or by returning null, falls back
        // to Basic_XYZT, so a null name is accepted.
        try {
            this.keyboard = enumKeyboardType.parse(keyboardName);
        } catch (Exception e) {
            this.keyboard = enumKeyboardType.Basic_XYZT;
        }
        if(this.keyboard == null){
            this.keyboard = enumKeyboardType.Basic_XYZT;
        }
        this.mathContext = mathContext;
        ord = 0;
        worksheetID = null;
    }
    
    public Question(Equation equation){
        // With a null equation nothing is assigned, and every field keeps its Java default: null
        // status, keyboard and mathContext, and 0 steps.
        if(equation != null){
            // The first root of the current stage decides the type: an equality operator makes it
            // a Solve question, and anything else, including no roots, makes it a Simplify
            // question. The stored expression comes from the first stage instead.
            if(equation.currentStage.getRoots().length >= 1 && equation.currentStage.getRoots()[0].isEqualityOp()){
                questionType = enumQuestionType.Numeric_Solve;
            }
            else{
                questionType = enumQuestionType.Numeric_Simplify;
            }
            questionID = Utils.GetNextID();
            mathField = null;
            mathPackage = null;
            questionTitle = null;
            questionText = null;
            questionExp = NodeSerializer.NodeToString(equation.getFirstStage().getRoots());
            difficulty = 0;
            freeQuestion = true;
            status = enumQuestionStatus.created;
            imageFileName = null;
            keyboard = enumKeyboardType.Basic_XYZT;
            steps = 1;
            questionSolution = null;
            mathContext = MathContext.general;
            language = null;
            ord = 0;
            worksheetID = null;
        }
    }

    public enumQuestionStatus getStatus() {
        return status;
    }
    
    public void setStatus(enumQuestionStatus status) {
        this.status = status;
    }
    
    public String getStatusStr(){
        return status!=null?status.toString():null;
    }
    
    /**
     * -1 stands for a missing status.
     */
    public int getStatusInt(){
        return status!=null?status.getValue():-1;
    }
    
    public String getKeyboardStr(){
        return keyboard!=null?keyboard.toString():null;
    }
    
    public String getQuestionTypeStr(){
        return questionType!=null?questionType.toString():null;
    }
    
    public String getMathPackageStr(){
        return mathPackage!=null?mathPackage.toString():null;
    }
    
    public static String newBuilderQuestionID(){
        return "U_" + java.util.UUID.randomUUID().toString();
    }
    
    /**
     * comp must be non-null; its integer difficulty widens to the float field, and the null
     * keyboard name falls back to Basic_XYZT in the constructor.
     */
    public static Question createBuilderQuestion(String questionID, String questionTitle, String questionText, String questionExp, Complexity comp){
        return new Question(
                enumQuestionType.Numeric_Solve
                , questionID
                , null
                , comp.mathPackage
                , questionTitle
                , questionText
                , questionExp
                , comp.difficulty
                , true // free question
                , MathContext.general
                , enumQuestionStatus.created
                , null // imageFileName
                , null // keyboardName
                );
    }

    public static String xmlTag(){
        return "Question";
    }

    /**
     * mathContext is written without a null check, so it must be set. A null type, package or
     * keyboard becomes an empty tag, and a null status is written as 0.
     */
    public String toXML(){
        String xml = MiniXmlParser.XMLTag(xmlTag()
            , MiniXmlParser.XMLTag("questionType", questionType==null?"":questionType.toString()) +
            MiniXmlParser.XMLTag("questionID", questionID) +
            MiniXmlParser.XMLTag("worksheetID", worksheetID) +
            MiniXmlParser.XMLTag("mathPackage", mathPackage==null?"":mathPackage.toString()) +
            MiniXmlParser.XMLTag("mathField", mathField) +
            MiniXmlParser.XMLTag("questionTitle", questionTitle) +
            MiniXmlParser.XMLTag("questionText", questionText) +
            MiniXmlParser.XMLTag("questionExp", questionExp) +
            MiniXmlParser.XMLTag("questionSolution", questionSolution) +
            MiniXmlParser.XMLTag("difficulty", difficulty) +
            MiniXmlParser.XMLTag("freeQuestion", freeQuestion) +
            MiniXmlParser.XMLTag("mathContext", mathContext.toString()) +
            MiniXmlParser.XMLTag("status", status==null?0:status.getValue()) +
            MiniXmlParser.XMLTag("ord", ord) +
            MiniXmlParser.XMLTag("imageFileName", imageFileName) +
            MiniXmlParser.XMLTag("keyboard", keyboard==null?"":keyboard.toString()) +
            MiniXmlParser.XMLTag("steps", steps) +
            MiniXmlParser.XMLTag("language", language) +
            "");

        return xml;
    }

    /**
     * Reads the outer Question element, then parses its inner value tag by tag. The default
     * Question's generated ID is replaced by the stored one, and every other field is overwritten
     * as well. difficulty is read with ReadInt, and status is converted back from its integer
     * value.
     */
    public static Question fromXML(String xml) throws Exception{
        MiniXmlParser xp = new MiniXmlParser(xml);
        xp.ReadElement();

        Question Q = new Question();
        MiniXmlParser xpInner = new MiniXmlParser(xp.ElementValue);

        Q.questionType = enumQuestionType.parse(xpInner.ReadString("questionType"));
        Q.questionID = xpInner.ReadString("questionID");
        Q.worksheetID = xpInner.ReadString("worksheetID");
        Q.mathPackage = enumMathPackage.parse(xpInner.ReadString("mathPackage"));
        Q.mathField = xpInner.ReadString("mathField");
        Q.questionTitle = xpInner.ReadString("questionTitle");
        Q.questionText = xpInner.ReadString("questionText");
        Q.questionExp = xpInner.ReadString("questionExp");
        Q.questionSolution = xpInner.ReadString("questionSolution");        
        Q.difficulty = xpInner.ReadInt("difficulty");
        Q.freeQuestion = xpInner.ReadBoolean("freeQuestion");
        Q.mathContext = MathContext.parse(xpInner.ReadString("mathContext"));
        Q.setStatus(enumQuestionStatus.parse(xpInner.ReadInt("status")));
        Q.ord = xpInner.ReadInt("ord");
        Q.imageFileName = xpInner.ReadString("imageFileName");
        Q.keyboard = enumKeyboardType.parse(xpInner.ReadString("keyboard"));
        Q.steps = xpInner.ReadInt("steps");
        Q.language = xpInner.ReadString("language");
        
        return Q;
    }
    
    /**
     * True only for the two faded flash numeric types.
     */
    public boolean needsFadedText(){
        return 
                questionType == enumQuestionType.Faded_Flash_Numeric_Simplify
                || questionType == enumQuestionType.Faded_Flash_Numeric_Solve;
    }
    
    /**
     * True for every type except the four plain and faded numeric ones, including when
     * questionType is null.
     */
    public boolean needsTextScreen(){
        return 
                questionType != enumQuestionType.Numeric_Simplify
                && questionType != enumQuestionType.Numeric_Solve
                && questionType != enumQuestionType.Faded_Flash_Numeric_Simplify
                && questionType != enumQuestionType.Faded_Flash_Numeric_Solve;                
    }
    
    public String getQuestionTextForDB(){
        // Quotes become "&amp;" and double quotes "&quot;"; setQuestionTextFromDB reverses this.
        return questionText==null?null:Utils.replace(Utils.replace(questionText, "'", "&amp;"), "\"", "&quot;");
    }
    
    /**
     * Null input clears the text rather than keeping the previous value.
     */
    public void setQuestionTextFromDB(String text){
        if(text == null){
            questionText = null;
            return;
        }
        questionText = Utils.replace(Utils.replace(text, "&amp;", "'"), "&quot;", "\"");
    }


    // Parse a string ('#' delimited, 14 parts)
    public static Question parse(String line){
        // Fields by position: 0 package, 1 field, 2 difficulty, 3 steps, 4 type, 5 text, 6
        // solution, 7 expression, 8 free flag, 9 context, 10 image, 11 keyboard, 12 ID, 13
        // language. Any other part count logs the line and returns null.
        String[] words = Utils.split(line.trim(), "#");
        if(words.length != 14){
            System.out.println("Expected 14 parts of the line. Line was " + line);
            return null;
        }

        Question q = new Question();

        q.mathPackage = enumMathPackage.parse(words[0]);
        q.mathField = words[1];
        
        // An empty difficulty part keeps 100. Otherwise the fraction is scaled by 10000 and
        // truncated, so "0.25" becomes 2500 and "0.00015" becomes 1. A non-numeric part makes
        // parse throw.
        q.difficulty = 100;
        if(words[2] != null && words[2].length() > 0){
            q.difficulty = (int)(10000*Double.parseDouble(words[2]));
        }

        q.steps = 1;
        // A non-integer steps part, such as "2.0", falls back to 1.
        try{
            q.steps = Integer.parseInt(words[3]);
        }
        catch(NumberFormatException e){
            // words[3] (steps) needs to be an int
            q.steps = 1;
        }
        
        q.questionType = enumQuestionType.parse(words[4]);
        q.questionTitle = null;
        q.questionText = words[5];
        q.questionSolution = words[6]; //question solution is the solution
        q.questionExp = words[7]; //question answer is the expression
        q.freeQuestion = true;
        // "0.5" gives true, while "0" or "-1" give false. Text that is not a number goes to
        // Boolean.parseBoolean, so "true" in any letter case gives true and anything else gives
        // false.
        try{    
            q.freeQuestion = Float.parseFloat(words[8]) > 0;
        }
        catch(NumberFormatException e){
            // words[8] (freeQuestion) is either a float (zero or less means not free) or a boolean
            try{
                q.freeQuestion = Boolean.parseBoolean(words[8]);
            }
            catch (Exception ex) {
                q.freeQuestion = true;
            }
        }

        
        q.mathContext = MathContext.parse(words[9]);
        q.imageFileName = words[10];
        q.keyboard = enumKeyboardType.parse(words[11]);
        // A null result from enumKeyboardType.parse falls back to Basic_XYZT.
        if(q.keyboard == null){
            q.keyboard = enumKeyboardType.Basic_XYZT;
        }
        q.questionID = words[12];
        q.language = words[13];
        // Every parsed line starts in the created status.
        q.status = enumQuestionStatus.created;
        
        return q;
    }
}
