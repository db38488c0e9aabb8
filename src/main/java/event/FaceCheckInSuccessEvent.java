/*
 * Carries one PersonInfo, set once at construction, from the poster to each subscriber through
 * getPersonInfo.
 */
package event;

import model.PersonInfo;

/** Posted on EventBus when the page reports a successful face sign-in. */
public class FaceCheckInSuccessEvent {
    private final PersonInfo personInfo;

    public FaceCheckInSuccessEvent(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }
}
