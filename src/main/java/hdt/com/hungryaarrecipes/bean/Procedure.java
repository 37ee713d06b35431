/*
 * Holds one cooking step as three strings: an id, its text and its number. Because stepNumber is
 * text, sorting on it compares characters, so "10" comes before "2".
 */
package hdt.com.hungryaarrecipes.bean;

public class Procedure
{
  String procedureId,steps,stepNumber;

    public String getProcedureId() {
        return procedureId;
    }

    public void setProcedureId(String procedureId) {
        this.procedureId = procedureId;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(String stepNumber) {
        this.stepNumber = stepNumber;
    }
}
