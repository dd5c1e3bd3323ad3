package sg.vallavio.config.listeners;

import sg.vallavio.config.ProgrammeJsonMarshaller;
import sg.vallavio.config.programmes.Programme;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class ProgrammesObservable extends ContentListObservable<Programme> {
    public ProgrammesObservable(String authority) {
        super(authority, RadioactiveContentProvider.PROGRAMMES, new ProgrammeJsonMarshaller());
    }
}
