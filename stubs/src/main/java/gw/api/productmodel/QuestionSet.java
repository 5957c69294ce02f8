// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.api.productmodel;

import com.elnovio.pl.domain.question.tl.QuestionSetType;

public abstract class QuestionSet extends ProductModelClass {
  public abstract QuestionSetType getQuestionSetType();
}
