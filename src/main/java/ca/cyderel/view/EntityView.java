package ca.cyderel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ca.cyderel.business.Entity;

/**
 * Une vue d'une entité générique. Elle apporte un moyen de lier et d'attacher
 * une vue associé à une entité. La vue peut ensuite mapper cette entité à
 * ses widgets. Elle peut aussi mapper les champs à une entité.
 * 
 * @param <E> Le type d'entité de la vue
 */
public abstract class EntityView<E extends Entity> extends FrameLayout {
	/**
	 * Le nom du paramètre qui permet d'identifier une entité.
	 */
	public static final String QRY_PARAM_ID = "qry.param.id";

	/**
	 * Le message en erreur quand une vue parent n'a pas été trouvée.
	 */
	private static final String UNKNOWN_PARENT_VIEW_ERROR_MSG = "The parent view has not be found with the id : ";

	/**
	 * Le message en erreur quand la vue parent n'est pas un ViewGroup.
	 * Il doit être un ViewGroup afin d'y ajouter une vue.
	 */
	private static final String ATTACH_ERROR_MSG = "The parent view is not a ViewGroup child. Can't use addView method.";

	/**
	 * L'entité associé à cette vue.
	 */
	protected E mEntity;

	/**
	 * Créer une vue sans paramètres.
	 * 
	 * @param aContext Le contexte
	 */
	public EntityView(Context aContext) {
		super(aContext);

		initView(aContext);
	}

	/**
	 * Créer une vue avec certains attributs. Peut être utilisé dans un fichier
	 * Xml pour créer une vue.
	 * 
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public EntityView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	/**
	 * Initialise la vue.
	 * 
	 * @param ctx Le contexte.
	 */
	private void initView(Context ctx) {
		// Runs inside the superclass constructor. getViewResourceId and bind therefore run before
		// subclass field initializers, and an initializer on a field set in bind would overwrite
		// it. Inflation must precede bind so findViewById can find the children.
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(getViewResourceId(), this, true);

		bind(ctx);
	}

	/**
	 * Permet d'affecter une nouvelle entité à la vue. Permet d'afficher
	 * une nouvelle entité.
	 * 
	 * @param aEntity L'entité à affecter.
	 */
	public final void display(E aEntity) {
		// The entity is stored before map so subclasses see it in mEntity.
		mEntity = aEntity;
		map(mEntity);
	}

	/**
	 * Permet d'obtenir l'entité associé à cette vue. La vue appelle le code le
	 * fetch de l'entité pour mettre à jour les valeurs dans l'entité à partir des
	 * widgets de cette vue.
	 * 
	 * @return L'entité associé à cette vue.
	 */
	public E getEntity() {
		// Widget values are copied into the entity on every call. With no entity, null is returned
		// and fetch is not called.
		if (mEntity != null) {
			fetch(mEntity);
		}

		return mEntity;
	}

	/**
	 * Permet d'ajouter une vue enfant dans la vue parent trouvée par l'id passé
	 * en paramètre.
	 * 
	 * @param parentViewId L'id de la vue parent dans laquelle ajouter la vue enfant.
	 * @param childView La vue à ajouter en tant qu'enfant dans le view group.
	 * @throws UiException Si la vue parent n'est pas trouvée ou n'est pas un ViewGroup.
	 */
	public void attach(int parentViewId, View childView) throws UiException {
		// Searches only this view and its descendants.
		View parentViewLayout = findViewById(parentViewId);
		if (parentViewLayout == null) {
			throw new UiException(UNKNOWN_PARENT_VIEW_ERROR_MSG + parentViewId);
		}

		if (parentViewLayout instanceof ViewGroup) {
			((ViewGroup)parentViewLayout).addView(childView);
		} else {
			throw new UiException(ATTACH_ERROR_MSG);
		}
	}

	/**
	 * Retourne l'id de la resource de la vue. La vue est sous format .xml dans
	 * le répertoire layout.
	 * 
	 * @return Un Id de resource si la vue est définie.
	 */
	public abstract int getViewResourceId();

	/**
	 * Permet de lier, associer les widgets de la Vue. Il rempli les index de
	 * la vue afin de l'utiliser lors du map et fetch des attributs d'une entité.
	 * 
	 * @param ctx Le contexte.
	 */
	public abstract void bind(Context ctx);

	/**
	 * Mappe les attributs d'une entité vers les widgets de l'écran.
	 * 
	 * @param aEntity L'entité à mapper.
	 */
	public abstract void map(E aEntity);

	/**
	 * Met à jour les attributs d'une entité à partir des widgets d'écran.
	 * 
	 * @param aEntity L'entité à remapper de l'écran.
	 */
	public abstract void fetch(E aEntity);
}
